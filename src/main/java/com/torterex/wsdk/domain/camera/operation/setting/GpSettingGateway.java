package com.torterex.wsdk.domain.camera.operation.setting;

import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

/**
 * Changes camera settings.
 */
public class GpSettingGateway {

    private final ICameraCommandSender mSender;

    public GpSettingGateway(ICameraCommandSender sender) {
        mSender = sender;
    }

    /**
     * Sets the option's setting (its operation) to the option's value.
     */
    public CameraCommandResult<Void> setSetting(SettingOption option) {
        return mSender.process(new ChangeSettingCommand(option));
    }
}
