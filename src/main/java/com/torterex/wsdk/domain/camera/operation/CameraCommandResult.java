package com.torterex.wsdk.domain.camera.operation;

/**
 * The outcome of a camera command: success, the data it returned and, on failure, why.
 */
public class CameraCommandResult<T> {

    /** A failure with no message. */
    public static final CameraCommandResult FAIL = new CameraCommandResult(false);

    private final boolean mSuccess;
    private final T mData;
    private final String mErrorMessage;

    public CameraCommandResult(boolean success) {
        this(success, null);
    }

    public CameraCommandResult(boolean success, T data) {
        mSuccess = success;
        mData = data;
        mErrorMessage = success ? "" : "command failed";
    }

    /**
     * A failure with its reason.
     */
    public CameraCommandResult(String errorMessage) {
        mSuccess = false;
        mData = null;
        mErrorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public T getData() {
        return mData;
    }

    /**
     * @return "" for a success
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }
}
