package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

class BleGattUtils {

    /**
     * @return the characteristic of the service, or null when the connection, the service or the
     * characteristic is missing
     */
    static BluetoothGattCharacteristic getServiceCharacteristic(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    static boolean isNull(BluetoothGattCharacteristic characteristic) {
        return characteristic == null;
    }
}
