/*
 * Carries the outcome of a BLE connect or disconnect as an immutable value built through the
 * nested Builder. setSuccess or setError fills the flag, the SDK error code, the GATT status and
 * the message, and build() copies them into the status. The string getters only translate the two
 * codes through BleErrorEnum and BleGattStatusCodeEnum.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;

/**
 * The outcome of a BLE connect or disconnect: an SDK error code (BleErrorEnum), the Android GATT
 * status behind it (BleGattStatusCodeEnum) and a message.
 */
public class BleConnectionStatus {

    /**
     * Shared instances: SUCCESS has both codes 0 and an empty message, while UNKNOWN_ERROR has
     * code -1 and GATT status 0.
     */
    public static final BleConnectionStatus SUCCESS = Builder.createSuccess();
    public static final BleConnectionStatus UNKNOWN_ERROR = Builder.createError(-1, "Unknown error");

    private final boolean mSuccess;
    private final int mErrorCode;
    private final int mSystemErrorCode;
    private final String mDebugMessage;

    private BleConnectionStatus(Builder builder) {
        mSuccess = builder.mSuccess;
        mErrorCode = builder.mErrorCode;
        mSystemErrorCode = builder.mSystemErrorCode;
        mDebugMessage = builder.mDebugMessage;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Translates the SDK code; for example -1101 gives "CONNECT_FAILED", and a positive code is
     * named as a connection state.
     */
    public String getErrorCodeString() {
        return BleErrorEnum.getErrorString(mErrorCode);
    }

    public int getSystemErrorCode() {
        return mSystemErrorCode;
    }

    /**
     * A status made by the two-argument setError has system code 0, which reads here as
     * "GATT_SUCCESS"; createError(-1101, 133, ...) reads "GATT_ERROR".
     */
    public String getSystemErrorCodeString() {
        return BleGattStatusCodeEnum.getConnectedStatusString(mSystemErrorCode);
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    public static class Builder {
        private boolean mSuccess;
        /**
         * The defaults describe an unknown error: a Builder built with no setter gives failure,
         * code -1, GATT status 0 and an empty message.
         */
        private int mErrorCode = -1;
        private int mSystemErrorCode;
        private String mDebugMessage = "";
        private BluetoothGatt mGatt;

        public static BleConnectionStatus createSuccess() {
            return new Builder().setSuccess().build();
        }

        public static BleConnectionStatus createError(int errorCode, String message) {
            return new Builder().setError(errorCode, message).build();
        }

        public static BleConnectionStatus createError(int errorCode, int systemErrorCode, String message) {
            return new Builder().setError(errorCode, systemErrorCode, message).build();
        }

        /**
         * Resets every field, so a builder that first had setError reports a clean success
         * afterwards.
         */
        public Builder setSuccess() {
            mSuccess = true;
            mErrorCode = 0;
            mSystemErrorCode = 0;
            mDebugMessage = "";
            return this;
        }

        public Builder setError(int errorCode, String message) {
            return setError(errorCode, 0, message);
        }

        /**
         * Later calls overwrite earlier ones, so the last setter before build() decides the
         * result.
         */
        public Builder setError(int errorCode, int systemErrorCode, String message) {
            mSuccess = false;
            mErrorCode = errorCode;
            mSystemErrorCode = systemErrorCode;
            mDebugMessage = message;
            return this;
        }

        /** The GATT connection being made; kept by the builder only. */
        public Builder setGatt(BluetoothGatt gatt) {
            mGatt = gatt;
            return this;
        }

        public BluetoothGatt getGatt() {
            return mGatt;
        }

        public BleConnectionStatus build() {
            return new BleConnectionStatus(this);
        }
    }
}
