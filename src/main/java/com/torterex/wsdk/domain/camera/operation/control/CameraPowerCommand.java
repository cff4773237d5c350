/*
 * Powers a camera on or off over whichever transport the command runs on, with one execute
 * overload each for the gpControl HTTP, legacy HTTP and BLE senders. The on/off choice is fixed at
 * construction. Over gpControl HTTP, off requests the sleep path and on sends a wake-on-LAN
 * packet. The legacy sender gets bacpac/PW with 1 or 0. Over BLE, on means getting a connection,
 * and off sends a one-byte control command whose reply is checked by CommandUtils.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import android.util.Log;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleConnectionStatus;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20Device;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

public class CameraPowerCommand extends CameraCommandBase<Void> {

	@Override
	public String getCommandKey() {
		return "GPCAMERA_POWER_ID";
	}

	/**
	 * One shared success result is returned for every wake packet that is sent without an
	 * exception, instead of building a new one each time.
	 */
	private final static CameraCommandResult POWER_ON_SUCCESS = new CameraCommandResult(true);
	private final boolean mPowerOn;

	public boolean isPowerOn() {
		return mPowerOn;
	}

	public CameraPowerCommand(boolean on) {
		mPowerOn = on;
	}

	@Override
	public CameraCommandResult<Void> execute(GpControlHttpCommandSender sender) {
		Log.d(TAG, "Sending power command on WIFI...");
		if (!mPowerOn) {
			boolean success = sender.sendCommand("/command/system/sleep");
			return new CameraCommandResult<>(success);
		} else {
			try {
				// An exception while sending the wake packet is only logged, and control falls
				// through to the generic failure result at the end of the method.
				sender.sendWolPacket();
				return POWER_ON_SUCCESS;
			} catch (Exception e) {
				Log.d(TAG, "exception sending WOL packet", e);
			}
		}
		return new CameraCommandResult<>(false);
	}

	@Override
	public CameraCommandResult<Void> execute(LegacyCameraCommandSender sender) {
		Log.d(TAG, "Sending power command on WIFI...");
		// bacpac/PW: 1 powers on, 0 powers off
		boolean success = sender.sendCommand("bacpac/PW", mPowerOn ? 1 : 0);
		return new CameraCommandResult<>(success);
	}

	@Override
	public CameraCommandResult<Void> execute(BleCommandSender sender) {
		Log.d(TAG, "Sending power command on BLE...");

		// Powering on over BLE sends no command: an already connected device reports success at
		// once, and otherwise the outcome of reconnect(true) decides the result.
		if (mPowerOn) {
			try {
				Wireless20Device device = sender.getDevice();
				if (device.isConnected()) {
					return new CameraCommandResult<>(true);
				} else {
					BleConnectionStatus result = device.reconnect(true);

                    Log.d(TAG, "BLE PowerOn Result success=" + result.isSuccess() + ", message=" + result.getDebugMessage());
					if (result.isSuccess()) {
						return new CameraCommandResult<>(true);
					} else {
						return new CameraCommandResult<>("Power on reconnect failed");
					}
				}
			} catch (InterruptedException e) {
				// An interrupted reconnect is reported as a failure result instead of rethrowing.
				return new CameraCommandResult<>("Power on reconnect interrupted");
			}
		} else {
			// Powering off sends a single-byte command, and any reply other than exactly {5, 0}
			// fails, with the reply's second byte quoted as the error code.
			byte[] command = {5};
			byte[] expectedResponse = {5, 0};
			// This text is used both in the log lines and in the failure message built by
			// CommandUtils.
			String errorMessage = getCommandKey() + ": powerOn=" + mPowerOn + " ";
			return CommandUtils.sendCameraControlCommand(sender, getCommandKey(), command, expectedResponse, errorMessage);
		}
	}
}
