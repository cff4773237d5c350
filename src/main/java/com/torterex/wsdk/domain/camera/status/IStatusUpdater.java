package com.torterex.wsdk.domain.camera.status;

/**
 * Delivers camera status over a network to the status commands registered with it.
 */
public interface IStatusUpdater {

    void registerStatus(ICameraStatusCommand cameraStatusCommand);

    /**
     * @param disconnectOnEmptyRegister also stop watching the connection when no status is left
     */
    void unregisterStatus(ICameraStatusCommand cameraStatusCommand, boolean disconnectOnEmptyRegister);

    boolean supportsStatus(int statusId);

    void connect();

    void disconnect();

    /**
     * @return the Wi-Fi SSID or BLE MAC address of the network
     */
    String getNetworkId();

    void finish();
}
