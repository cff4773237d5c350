/*
 * Outcome of a BLE command: a success flag, an error code and message, and a returned packet. The
 * Builder starts as a failure with code 0 and an empty message. setSuccess clears the error
 * fields, and setError also replaces the data with BlePacket.NULL, so the last call wins.
 */
package com.torterex.wsdk.domain.camera.network.ble;

public class BleCommandResult {
    public final boolean IsSuccess;
    public final int ErrorCode;
    public final String ErrorMessage;
    public final BlePacket Data;

    private BleCommandResult(final boolean isSuccess, final int errorCode, final String errorMessage,
                     final BlePacket data) {
        IsSuccess = isSuccess;
        ErrorCode = errorCode;
        ErrorMessage = errorMessage;
        Data = data;
    }

    public static class Builder {
        private boolean mSuccess = false;
        private int mErrorCode = 0;
        private String mErrorMessage = "";
        private BlePacket mData;

        public Builder setSuccess(final BlePacket data) {
            return this.setSuccess().setData(data);
        }

        public Builder setSuccess() {
            mSuccess = true;
            mErrorCode = 0;
            mErrorMessage = "";

            return this;
        }

        public Builder setData(final BlePacket data) {
            mData = data;

            return this;
        }

        /**
         * Discards any data set earlier. A later setData would put data back while the failure
         * flag stays.
         */
        public Builder setError(final int errorCode, final String errorMessage) {
            mSuccess = false;
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
            mData = BlePacket.NULL;

            return this;
        }

        /**
         * Data stays null if neither setData nor setError was called.
         */
        public BleCommandResult build() {
            return new BleCommandResult(mSuccess, mErrorCode, mErrorMessage, mData);
        }
    }
}
