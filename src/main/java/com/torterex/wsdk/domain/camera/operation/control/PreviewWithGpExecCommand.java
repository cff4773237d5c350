/*
 * Starts or stops the preview stream through the gpExec endpoint, aimed at the gpStreamA9 process
 * rather than gpStream. PreviewEnabledCommand chooses it for the listed models at major version 1
 * or below. The result is only the boolean that sendToBoss returned.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.view.PreviewWindow;

class PreviewWithGpExecCommand extends CameraCommandBase {
	@Override
	public String getCommandKey() {
		return "GPCAMERA_PREVIEW_LEGACY";
	}

	private final boolean mEnabled;

	public PreviewWithGpExecCommand(boolean enabled) {
		mEnabled = enabled;
	}

	@Override
	public CameraCommandResult execute(GpControlHttpCommandSender sender) {
		String GPEXEC_RESTART = "/gp/gpExec?p1=gpStreamA9&c1=restart";
		String GPEXEC_STOP = "/gp/gpExec?p1=gpStreamA9&c1=stop";
		// Enabled sends the restart request and disabled sends the stop request, which differ only
		// in the c1 value.
		String gpCommand = mEnabled ? GPEXEC_RESTART : GPEXEC_STOP;
		boolean success = sender.sendToBoss(gpCommand);
		Log.d(PreviewWindow.TAG, "set preview hawaii EXEC: " + gpCommand + ", result: " + success);
		return new CameraCommandResult<>(success);
	}
}
