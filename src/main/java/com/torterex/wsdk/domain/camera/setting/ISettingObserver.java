package com.torterex.wsdk.domain.camera.setting;

import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

import java.util.List;

/**
 * Told about changes to a camera setting.
 */
public interface ISettingObserver {

    void onSelectedValueChanged(String settingKey, SettingOption selected);

    /** The setting was shown or hidden. */
    void onEnabledChanged(String settingKey, boolean enabled);

    /** The options that may be chosen changed (a filter applied or lifted). */
    void onSettingOptionsChanged(String settingKey, List<SettingOption> options);
}
