/*
 * Selects a camera mode group. The mode mapper turns the group into an integer, and a negative
 * value marks a group the camera does not support, which returns an invalid-input failure before
 * anything is sent. Over gpControl HTTP the value is sent as text with the "/command/mode" path.
 * Over BLE it goes out as a three-byte control command checked by CommandUtils. The legacy sender
 * is always refused without contacting the camera.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

public class ChangeModeGroupCommand extends CameraCommandBase<Void> {
	private final String GPCONTROL = "/command/mode";

	private final ICameraModeMapper mCameraModeMapper;

	@Override
	public String getCommandKey() {
		return "GPCAMERA_MODE";
	}

	private final CameraModes.ModeGroup mGroup;

	public ChangeModeGroupCommand(ICameraModeMapper cameraModeMapper, CameraModes.ModeGroup group) {
		mCameraModeMapper = cameraModeMapper;
		mGroup = group;
	}

	@Override
	public CameraCommandResult<Void> execute(GpControlHttpCommandSender sender) {
		int intValue = mCameraModeMapper.getGroupValue(mGroup);
		if(intValue < 0) {
			return createInvalidInputResponse();
		}

		// The group number is passed to the sender as its decimal string, e.g. group 2 becomes
		// "2".
		boolean success = sender.sendCommand(GPCONTROL, String.valueOf(intValue));
		return new CameraCommandResult<>(success);
	}

	@Override
	public CameraCommandResult<Void> execute(LegacyCameraCommandSender sender) {
		// not supported
		return new CameraCommandResult<>("Unsupported operation on Hero 3+ and older cameras");
	}

	@Override
	public CameraCommandResult<Void> execute(BleCommandSender sender) {
		int intValue = mCameraModeMapper.getGroupValue(mGroup);
		if(intValue < 0) {
			return createInvalidInputResponse();
		}

		// The cast keeps only the low 8 bits of the group value, and only a reply of exactly {2,
		// 0} counts as success.
		byte[] command = {2, 1, (byte)intValue};
		byte[] expectedResponse = {2, 0};
        // Names the group, so a failed send can be traced in the logs and the result text.
        String errorMessage = getCommandKey() + " group=" + mGroup.toString();
        return CommandUtils.sendCameraControlCommand(sender, getCommandKey(), command, expectedResponse, errorMessage);
    }

    private CameraCommandResult<Void> createInvalidInputResponse() {
        return new CameraCommandResult<>("Invalid command input. " + mGroup + " is not supported on this camera");
    }
}
