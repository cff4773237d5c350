package com.torterex.wsdk.domain.camera.setting;

/**
 * Lets the app name settings, sections, commands and options in its own words. A null answer
 * keeps the name from the camera's settings.json.
 */
public interface ILabelLookup {

    /**
     * @param settingKey a setting id (e.g. "7"), section key or command key
     */
    String getLabel(String settingKey);

    /**
     * @param settingOptionKey "settingId_value", e.g. "7_1" (see CameraSettingOptionEnum)
     */
    String getOptionLabel(String settingOptionKey);
}
