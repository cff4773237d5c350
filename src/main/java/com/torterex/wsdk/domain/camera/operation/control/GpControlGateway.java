/*
 * Gives callers one method per control action. Each method wraps its arguments in a new command
 * object and returns whatever the shared ICameraCommandSender's process call returns for it. The
 * mode mapper given at construction is passed into both mode-changing commands, while the preview
 * command takes the camera on each call, because it picks its request format from that camera's
 * model and features.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

public class GpControlGateway {
	private final ICameraCommandSender mSenderManager;
    private final ICameraModeMapper mCameraModeMapper;

    public GpControlGateway(ICameraCommandSender commandSender, ICameraModeMapper cameraModeMapper) {
        mSenderManager = commandSender;
        mCameraModeMapper = cameraModeMapper;
    }

	public CameraCommandResult<Void> setShutter(final boolean on) {
		return mSenderManager.process(new SetShutterCommand(on));
	}

    public CameraCommandResult<Void> changeCameraMode(final CameraModes cameraMode) {
		// A new command is built on every call, so the requested mode travels inside the command
		// and no state is kept in the gateway between calls.
		return mSenderManager.process(new ChangeModeCommand(mCameraModeMapper, cameraMode));
	}


    public CameraCommandResult<Void> changeCameraModeGroup(final CameraModes.ModeGroup modeGroup) {
        return mSenderManager.process(new ChangeModeGroupCommand(mCameraModeMapper, modeGroup));
    }

	public CameraCommandResult<Void> sendPower(boolean on) {
		return mSenderManager.process(new CameraPowerCommand(on));
	}

	public CameraCommandResult<Void> setPreviewEnabled(GoProCamera camera, boolean enabled) {
		return mSenderManager.process(new PreviewEnabledCommand(camera, enabled));
	}
}
