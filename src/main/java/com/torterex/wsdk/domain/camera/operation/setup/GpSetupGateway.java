/*
 * Wraps a command sender and turns setup requests into commands. setLocate creates a new
 * LocateCommand on each call and lets the sender choose the transport. The sender returns the
 * command's result unchanged.
 */
package com.torterex.wsdk.domain.camera.operation.setup;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

/**
 * Camera setup commands.
 */
public class GpSetupGateway {

    private final ICameraCommandSender mSender;

    public GpSetupGateway(ICameraCommandSender sender) {
        mSender = sender;
    }

    /**
     * Turns the camera's locate beeping on or off.
     */
    public CameraCommandResult<Void> setLocate(boolean on) {
        return mSender.process(new LocateCommand(on));
    }

    /**
     * Only the gpControl and legacy transports are overridden; over BLE the base class returns an
     * unsupported failure.
     */
    private static class LocateCommand extends CameraCommandBase<Void> {
        private final boolean mOn;

        LocateCommand(boolean on) {
            mOn = on;
        }

        @Override
        public String getCommandKey() {
            return "GPCAMERA_LOCATE_ID";
        }

        @Override
        public CameraCommandResult<Void> execute(GpControlHttpCommandSender sender) {
            // gpControl takes the state as a "1"/"0" argument to the locate command path.
            return new CameraCommandResult<>(sender.sendCommand("/command/system/locate", mOn ? "1" : "0"));
        }

        @Override
        public CameraCommandResult<Void> execute(LegacyCameraCommandSender sender) {
            // Legacy cameras take the state as an integer value, 1 for on and 0 for off, with
            // "camera/LL".
            return new CameraCommandResult<>(sender.sendCommand("camera/LL", mOn ? 1 : 0));
        }
    }
}
