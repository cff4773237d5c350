package com.torterex.wsdk.domain.camera.network.ble;

import java.util.UUID;

/**
 * Receives a BleDevice's GATT events, on the device's execution thread.
 */
public interface IBleDeviceCharacteristicListener {

    void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, int status, byte[] value);

    void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, int status);

    /** A notification from the camera. */
    void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value);

    void onDescriptorWrite(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, int status);
}
