/*
 * A single GATT request that switches notifications for one characteristic; setNotificationState
 * must be called before the queue executes it. start() enables or disables notifications in the
 * local stack, then writes the given value to the characteristic's client configuration
 * descriptor. The request completes when the matching descriptor write is reported.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.Arrays;
import java.util.UUID;

/**
 * Turns a characteristic's notifications on or off: locally, and on the camera by writing the
 * characteristic's client configuration descriptor.
 */
class BleGattSetCharacteristicNotificationRequest extends BleGattRequest {

    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor UUID (0x2902).
     */
    static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private UUID mServiceUuid;
    private UUID mCharacteristicUuid;
    private byte[] mDescriptorValue;

    /**
     * @param waitMs how long to wait for the camera to confirm
     */
    BleGattSetCharacteristicNotificationRequest(int waitMs) {
        super("SetCharacteristicNotification", waitMs);
    }

    /**
     * @param descriptorValue e.g. BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
     */
    void setNotificationState(UUID serviceUuid, UUID characteristicUuid, byte[] descriptorValue) {
        mServiceUuid = serviceUuid;
        mCharacteristicUuid = characteristicUuid;
        mDescriptorValue = descriptorValue;
    }

    @Override
    protected boolean start(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = BleGattUtils.getServiceCharacteristic(gatt, mServiceUuid, mCharacteristicUuid);
        // Without setNotificationState the value is null, so start() returns false and execute
        // fails with -904.
        if (BleGattUtils.isNull(characteristic) || mDescriptorValue == null) {
            return false;
        }
        // Any value other than the disable value counts as enabling, so an indication value also
        // turns local notifications on.
        boolean enable = !Arrays.equals(mDescriptorValue, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Returning false here leads execute to fail the request with -904.
        if (!gatt.setCharacteristicNotification(characteristic, enable) || descriptor == null) {
            return false;
        }
        descriptor.setValue(mDescriptorValue);
        return gatt.writeDescriptor(descriptor);
    }

    @Override
    public void onDescriptorWrite(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, int status) {
        // Writes to other characteristics or descriptors are ignored; if the matching one never
        // arrives, the request ends with -504 after waitMs.
        if (isCharacteristicEqual(mServiceUuid, mCharacteristicUuid, serviceUuid, characteristicUuid)
                && CLIENT_CHARACTERISTIC_CONFIG.equals(descriptorUuid)) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                complete(new BleGattResult.Builder<>().setResult(true, 0, "", null).build());
            } else {
                fail(-905, "descriptor write failed, status=" + status);
            }
        }
    }
}
