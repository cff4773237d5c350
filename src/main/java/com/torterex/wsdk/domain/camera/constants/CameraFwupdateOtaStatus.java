package com.torterex.wsdk.domain.camera.constants;

/**
 * Values of the camera's firmware update status (status id 41).
 */
public enum CameraFwupdateOtaStatus {
    /** the phone app ("smarty") is pushing a firmware update to the camera */
    SMARTY_DOWNLOADING(6);

    private final int mValue;

    CameraFwupdateOtaStatus(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
