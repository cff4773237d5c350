package com.torterex.wsdk.domain.camera.constants;

/**
 * Groups of camera state named in ICameraObserver#onDataChanged.
 */
public enum CameraFields {
    /** battery levels and the camera's clock */
    BatteryLevelsAndTime,
    /** power, attachment, wifi level and preview support */
    CameraPower,
    CameraReady,
    General,
    GeneralExtended,
    Mode,
    OtaCancelled,
    ServiceStatusUpdated
}
