/*
 * Switches the camera to a given CameraModes value over the legacy HTTP, gpControl HTTP or BLE
 * sender. The legacy path asks its sender for a single integer, while the gpControl and BLE paths
 * ask the mode mapper given at construction for a (mode, sub-mode) pair. In each path a negative
 * value marks a mode the camera does not support, and the command returns an invalid-input failure
 * before anything is sent.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import android.util.Pair;

import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

public class ChangeModeCommand extends CameraCommandBase<Void> {

    private static final String TAG = ChangeModeCommand.class.getSimpleName();
    private final ICameraModeMapper mCameraModeMapper;

    @Override
    public String getCommandKey() {
        return "GPCAMERA_SUBMODE";
    }

    private final CameraModes mMode;

    public ChangeModeCommand(ICameraModeMapper cameraModeMapper, CameraModes mode) {
        mMode = mode;
        mCameraModeMapper = cameraModeMapper;
    }

    @Override
    public CameraCommandResult<Void> execute(LegacyCameraCommandSender sender) {
        // The legacy sender maps the mode by itself, so the mapper is not used on this path.
        int asInt = sender.getModeValue(mMode);
        if (asInt < 0) {
            return createInvalidInputResponse();
        }

        boolean success = sender.sendCommand("camera/CM", asInt);
        return new CameraCommandResult<>(success);
    }

    @Override
	public CameraCommandResult<Void> execute(GpControlHttpCommandSender sender) {
		// The pair's two Integer parts are unboxed to ints; both must be zero or more for the
		// command to be sent.
		Pair<Integer, Integer> modeValue = mCameraModeMapper.getModeValue(mMode);
        int mode = modeValue.first;
        int subMode = modeValue.second;
		if(mode < 0 || subMode < 0) {
			return createInvalidInputResponse();
		}

        // Both values go into the query string, e.g. mode 1 and sub-mode 2 give
        // "/command/sub_mode?mode=1&sub_mode=2".
        boolean success = sender.sendCommand("/command/sub_mode?mode=" + mode + "&sub_mode=" + subMode);
        return new CameraCommandResult<>(success);
	}

	@Override
	public CameraCommandResult<Void> execute(BleCommandSender sender) {
        Pair<Integer, Integer> modeValue = mCameraModeMapper.getModeValue(mMode);
        int mode = modeValue.first;
        int subMode = modeValue.second;
        if(mode < 0 || subMode < 0) {
            return createInvalidInputResponse();
        }

        // The byte casts keep only the low 8 bits, so a mapped value of 258 would be sent as 2;
        // the reply must be exactly {3, 0} to count as success.
        byte[] command = {3, 1, (byte)mode, 1, (byte)subMode};
		byte[] expectedResponse = {3, 0};
        String errorMessage = getCommandKey() + " " + mMode.toString();
        return CommandUtils.sendCameraControlCommand(sender, getCommandKey(), command, expectedResponse, errorMessage);
	}

    /**
     * All three paths share this failure text, which names the requested mode.
     */
    private CameraCommandResult<Void> createInvalidInputResponse() {
        return new CameraCommandResult<>("Invalid command input. " + mMode + " is not supported on this camera");
    }
}
