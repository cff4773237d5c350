/*
 * Holds a GATT request's success flag, error code, message and typed result data, set once through
 * the Builder and read-only afterwards.
 */
package com.torterex.wsdk.domain.camera.network.ble;

/**
 * The outcome of a GATT request, with the data it returned.
 */
public class BleGattResult<T> {

    private final boolean mSuccess;
    private final int mErrorCode;
    private final String mErrorMessage;
    private final T mResultData;

    private BleGattResult(Builder<T> builder) {
        mSuccess = builder.mSuccess;
        mErrorCode = builder.mErrorCode;
        mErrorMessage = builder.mErrorMessage;
        mResultData = builder.mResultData;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Null for failures and for requests that only confirm an action, such as the descriptor and
     * characteristic writes.
     */
    public T getResultData() {
        return mResultData;
    }

    public static class Builder<T> {
        private boolean mSuccess;
        /**
         * The defaults describe a failure with code -1 and an empty message, which is what build()
         * gives when no setter was called.
         */
        private int mErrorCode = -1;
        private String mErrorMessage = "";
        private T mResultData;

        public Builder<T> setError(int errorCode, String errorMessage) {
            // Errors never carry data: the result data is set to null.
            return setResult(false, errorCode, errorMessage, null);
        }

        public Builder<T> setResult(boolean success, int errorCode, String errorMessage, T resultData) {
            mSuccess = success;
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
            mResultData = resultData;
            return this;
        }

        public BleGattResult<T> build() {
            return new BleGattResult<>(this);
        }
    }
}
