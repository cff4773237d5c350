package com.torterex.wsdk.domain.camera.network.ble;

import java.util.UUID;

/**
 * Base of the characteristic listeners: events a listener does not override are ignored.
 */
public abstract class BleDeviceCharacteristicListenerBase implements IBleDeviceCharacteristicListener {

    @Override
    public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, int status, byte[] value) {
        // not of interest to this listener
    }

    @Override
    public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, int status) {
        // not of interest to this listener
    }

    @Override
    public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        // not of interest to this listener
    }

    @Override
    public void onDescriptorWrite(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, int status) {
        // not of interest to this listener
    }

    /**
     * @return true if the event's (service, characteristic) pair is the expected one
     */
    protected static boolean isCharacteristicEqual(UUID expectedServiceUuid, UUID expectedCharacteristicUuid,
                                                   UUID serviceUuid, UUID characteristicUuid) {
        return expectedServiceUuid.equals(serviceUuid) && expectedCharacteristicUuid.equals(characteristicUuid);
    }
}
