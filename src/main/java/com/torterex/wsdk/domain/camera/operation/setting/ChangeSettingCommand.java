/*
 * Normalises the option's operation once at construction, then sends it with the option's value
 * over the chosen transport. gpControl gets one path, legacy cameras get the operation and value
 * separately, and BLE gets a request encoded by BleCommandSender.
 */
package com.torterex.wsdk.domain.camera.operation.setting;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

/**
 * Sets a setting to a value. The option's operation names the setting: "/setting/2" (or just
 * "2") on gpControl and BLE cameras, an operation such as "camera/PV" on legacy ones.
 */
public class ChangeSettingCommand extends CameraCommandBase<Void> {

    private final String mOperation;
    private final int mValue;

    public ChangeSettingCommand(SettingOption option) {
        // A null operation is treated as "", which becomes "/setting/".
        String operation = option.getOperation() == null ? "" : option.getOperation();
        // An operation with no slash is taken as a bare setting id: "2" becomes "/setting/2".
        // "camera/PV" and "/setting/2" are kept as they are.
        mOperation = operation.contains("/") ? operation : "/setting/" + operation;
        mValue = option.getValue();
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_CHANGE_SETTING";
    }

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender sender) {
        // Joins the operation and the value into one path, for example "/setting/2" with value 1
        // gives "/setting/2/1".
        return new CameraCommandResult<>(sender.sendCommand(mOperation + "/" + mValue));
    }

    @Override
    public CameraCommandResult<Void> execute(LegacyCameraCommandSender sender) {
        return new CameraCommandResult<>(sender.sendCommand(mOperation, mValue));
    }

    @Override
    public CameraCommandResult<Void> execute(BleCommandSender sender) {
        // A null request means this operation and value cannot be encoded for BLE. Nothing is
        // sent, and a failure naming the pair is returned.
        byte[] request = BleCommandSender.getSettingCommandValue(mOperation, mValue);
        if (request == null) {
            return new CameraCommandResult<>("Invalid setting for BLE: " + mOperation + "=" + mValue);
        }
        return new CameraCommandResult<>(sender.sendSetSetting(request));
    }
}
