/*
 * Starts or stops the preview stream for cameras that report variable-length support. The restart
 * request adds an a1=proto_v2 argument, while the stop request is the same as the plain gpControl
 * one. The result holds the boolean that sendToBoss returned. The legacy sender is refused without
 * sending.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.view.PreviewWindow;

class PreviewWithVariableLengthCommand extends CameraCommandBase {
	@Override
	public String getCommandKey() {
		return "GPCAMERA_PREVIEW_V2";
	}

	private final boolean mEnabled;

	public PreviewWithVariableLengthCommand(boolean enabled) {
		mEnabled = enabled;
	}

	@Override
	public CameraCommandResult execute(GpControlHttpCommandSender sender) {
		String GPCONTROL_V2_RESTART = "/gp/gpControl/execute?p1=gpStream&a1=proto_v2&c1=restart";
		String GPCONTROL_V2_STOP = "/gp/gpControl/execute" + "?p1=gpStream&c1=stop";
		// Only enabling differs from the plain gpControl command; a stop request is identical for
		// both.
		String gpCommand = mEnabled ? GPCONTROL_V2_RESTART : GPCONTROL_V2_STOP;
		boolean success = sender.sendToBoss(gpCommand);
		Log.d(PreviewWindow.TAG, "set preview hawaii: " + gpCommand + ", result: " + success);
		return new CameraCommandResult<>(success);
	}

	@Override
	public CameraCommandResult execute(LegacyCameraCommandSender sender) {
		// The shared FAIL constant is returned and no request reaches the camera.
		return CameraCommandResult.FAIL;
	}
}
