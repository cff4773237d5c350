/*
 * A single GATT write of a fixed value to one characteristic, built through its Builder and run by
 * the request queue. start() sets the value and issues the write. The request completes when the
 * write on the same service and characteristic is acknowledged: it succeeds on GATT_SUCCESS and
 * fails with -905 otherwise.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Writes a value to a characteristic; done when the write is acknowledged.
 */
public class BleGattWriteCharacteristicRequest extends BleGattRequest {

    private final UUID mServiceUuid;
    private final UUID mCharacteristicUuid;
    private final byte[] mData;

    private BleGattWriteCharacteristicRequest(Builder builder) {
        super(builder.mRequestType, builder.mTimeoutMs);
        mServiceUuid = builder.mServiceUuid;
        mCharacteristicUuid = builder.mCharacteristicUuid;
        mData = builder.mData;
    }

    @Override
    protected boolean start(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = BleGattUtils.getServiceCharacteristic(gatt, mServiceUuid, mCharacteristicUuid);
        // A missing service or characteristic, or data never set, makes start() return false;
        // execute then fails with -904 without waiting.
        if (BleGattUtils.isNull(characteristic) || mData == null) {
            return false;
        }
        characteristic.setValue(mData);
        return gatt.writeCharacteristic(characteristic);
    }

    @Override
    public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, int status) {
        // Acknowledgements for other characteristics are ignored; if the matching one never comes,
        // the request ends with -504 after its timeout.
        if (isCharacteristicEqual(mServiceUuid, mCharacteristicUuid, serviceUuid, characteristicUuid)) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                complete(new BleGattResult.Builder<>().setResult(true, 0, "", null).build());
            } else {
                fail(-905, "write failed, status=" + status);
            }
        }
    }

    public static class Builder {
        private String mRequestType = "WriteCharacteristic";
        /**
         * Defaults to BleConfig's request timeout, read when the Builder is created; setTimeout
         * replaces it.
         */
        private int mTimeoutMs = BleConfig.getRequestTimeoutMs();
        private UUID mServiceUuid;
        private UUID mCharacteristicUuid;
        private byte[] mData;

        public Builder setRequestType(String requestType) {
            mRequestType = requestType;
            return this;
        }

        public Builder setTimeout(int timeoutMs) {
            mTimeoutMs = timeoutMs;
            return this;
        }

        public Builder setUUIDs(UUID serviceUuid, UUID characteristicUuid) {
            mServiceUuid = serviceUuid;
            mCharacteristicUuid = characteristicUuid;
            return this;
        }

        /**
         * The array is stored as given, not copied.
         */
        public Builder setData(byte[] data) {
            mData = data;
            return this;
        }

        public BleGattWriteCharacteristicRequest build() {
            return new BleGattWriteCharacteristicRequest(this);
        }
    }
}
