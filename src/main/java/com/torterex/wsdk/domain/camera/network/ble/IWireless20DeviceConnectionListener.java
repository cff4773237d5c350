package com.torterex.wsdk.domain.camera.network.ble;

/**
 * Told when a Wireless20Device's BLE link comes up or drops.
 */
public interface IWireless20DeviceConnectionListener {

    void onDeviceConnected(Wireless20Device device);

    /**
     * @param disconnectReason the GATT status of the disconnection
     */
    void onDeviceDisconnected(Wireless20Device device, int disconnectReason);

    /** The link dropped and the device is reconnecting by itself. */
    void onDeviceDisconnectedRetrying(Wireless20Device device, int disconnectReason);
}
