/*
 * Sends the shutter command in the form each transport expects: a "1"/"0" argument on gpControl, a
 * 1/0 value with "bacpac/SH" on legacy cameras, and a three-byte request over BLE whose last byte
 * carries the state.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

/**
 * Starts or stops capturing in the current mode.
 */
class SetShutterCommand extends CameraCommandBase<Void> {

    private final boolean mOn;

    SetShutterCommand(boolean on) {
        mOn = on;
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_SHUTTER";
    }

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender sender) {
        // The sender's answer becomes the success flag of a result with no data.
        return new CameraCommandResult<>(sender.sendCommand("/command/shutter", mOn ? "1" : "0"));
    }

    @Override
    public CameraCommandResult<Void> execute(LegacyCameraCommandSender sender) {
        return new CameraCommandResult<>(sender.sendCommand("bacpac/SH", mOn ? 1 : 0));
    }

    @Override
    public CameraCommandResult<Void> execute(BleCommandSender sender) {
        // Only the last byte depends on mOn (1 on, 0 off); the leading bytes are fixed.
        byte[] command = {1, 1, (byte) (mOn ? 1 : 0)};
        byte[] expectedResponse = {1, 0};
        // The expected response is passed along so CommandUtils can judge the camera's reply. The
        // last argument adds the requested state to the log text.
        return CommandUtils.sendCameraControlCommand(sender, getCommandKey(), command, expectedResponse,
                getCommandKey() + " on=" + mOn);
    }
}
