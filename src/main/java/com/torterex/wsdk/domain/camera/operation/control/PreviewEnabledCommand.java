/*
 * Turns the live preview stream on or off. The constructor picks one of three gpControl HTTP
 * strategies from the camera's features, model string and major version, and the gpControl execute
 * delegates to the chosen strategy once the global streaming switch in GpConfiguration allows it.
 * The legacy path sends a restart request only when enabling, and disabling sends nothing.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import android.text.TextUtils;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.internal.GpConfiguration;
import com.torterex.wsdk.view.PreviewWindow;

class PreviewEnabledCommand extends CameraCommandBase {
	private final boolean mEnabled;
	private final ICameraCommand mGpControlSenderCommand;

	@Override
	public String getCommandKey() {
		return "GPCAMERA_PREVIEW_ENABLED";
	}

	@SuppressWarnings("unchecked")
	public PreviewEnabledCommand(GoProCamera camera, boolean previewEnabled) {
		mEnabled = previewEnabled;
		// Order matters: variable-length support is tested first, so it wins even for the model
		// strings checked next.
		if(camera.isVariableLengthLTPSupported()) {
			mGpControlSenderCommand = new PreviewWithVariableLengthCommand(previewEnabled);
		} else if ((TextUtils.equals(camera.getModelString(), "HD4.01") || TextUtils.equals(camera.getModelString(), "HD4.02")) && camera.getCameraVersionObj().getMajorVersion() <= 1) {
			mGpControlSenderCommand = new PreviewWithGpExecCommand(previewEnabled);
		} else {
			mGpControlSenderCommand = new PreviewWithGpControlCommand(previewEnabled);
		}
	}

	@Override
	public CameraCommandResult execute(GpControlHttpCommandSender sender) {
		// On this path the streaming switch blocks both enabling and disabling, whereas the legacy
		// path below only blocks enabling.
		if(GpConfiguration.getInstance().isCameraVideoStreamingDisabled()) {
			return new CameraCommandResult<>("GpConfiguration#isCameraVideoStreamingDisabled was true, so command wasn't sent");
		}
		return mGpControlSenderCommand.execute(sender);
	}

	@Override
	public CameraCommandResult execute(LegacyCameraCommandSender sender) {
		boolean success = true;

		// Disabling on the legacy path sends no request and reports success.
		if (mEnabled) {
			if(GpConfiguration.getInstance().isCameraVideoStreamingDisabled()) {
				return new CameraCommandResult<>("GpConfiguration#isCameraVideoStreamingDisabled was true, so command wasn't sent");
			}
			String gpCommand = "/gp/gpExec?p1=gpTsFeeder&a1=%22%22&c1=restart&p2=gpStream&a2=%22%22&c2=restart";
			sender.sendToBoss(gpCommand);
			Log.d(PreviewWindow.TAG, "Hero3+ send " + gpCommand + ", result: " + success);
		}

		return new CameraCommandResult<>(success);
	}
}
