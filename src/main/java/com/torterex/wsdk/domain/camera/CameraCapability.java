package com.torterex.wsdk.domain.camera;

/**
 * What a camera can do beyond the basic controls, taken from its settings.json
 * (see CameraDefinitionHelper).
 */
public enum CameraCapability {
    CAMERA_ROLL,
    CLIPPING,
    HAS_HLS,
    HAS_LTP,
    HI_LIGHT,
    OTA_UPDATABLE,
    PAIRABLE,
    VARIABLE_LENGTH_LTP
}
