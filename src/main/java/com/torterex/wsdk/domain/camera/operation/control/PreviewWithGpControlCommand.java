/*
 * Starts or stops the preview stream by sending a gpControl execute request through sendToBoss:
 * the restart form when enabled and the stop form when disabled. The result carries only the
 * boolean that the send returned, and both the request and that outcome are logged.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.view.PreviewWindow;

class PreviewWithGpControlCommand extends CameraCommandBase {
	private final String GPCONTROL_STOP = "/gp/gpControl/execute" + "?p1=gpStream&c1=stop";

	@Override
	public String getCommandKey() {
		return "GPCAMERA_PREVIEW";
	}

	private final boolean mEnabled;

	public PreviewWithGpControlCommand(boolean enabled) {
		mEnabled = enabled;
	}
	@Override
	public CameraCommandResult execute(GpControlHttpCommandSender sender) {
		String GPCONTROL_RESTART = "/gp/gpControl/execute" + "?p1=gpStream&c1=restart";
		// The flag is fixed at construction, so each instance always sends the same one of the two
		// requests.
		String gpCommand = mEnabled ? GPCONTROL_RESTART : GPCONTROL_STOP;
		boolean success = sender.sendToBoss(gpCommand);
		Log.d(PreviewWindow.TAG, "set preview hawaii GPCONTROL: " + gpCommand + ", result: " + success);
		return new CameraCommandResult<>(success);
	}
}
