package com.torterex.wsdk.domain.camera.setting.parser;

/**
 * The camera's answer to /gp/gpControl/info: {"info": {...}}.
 */
public class GsonCameraInfoResponse {
    public GsonSettingModels.CameraInfo info;
}
