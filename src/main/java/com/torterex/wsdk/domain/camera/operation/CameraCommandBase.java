/*
 * Gives every command a failing default for each of the three transports, so a subclass overrides
 * only the transports it can handle. For example, a command keyed GPCAMERA_SHUTTER sent over BLE
 * without an override gets the message "GPCAMERA_SHUTTER is not supported over BLE".
 */
package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

/**
 * Base of the commands: a transport a command does not override answers with a failed result.
 */
public abstract class CameraCommandBase<T> implements ICameraCommand<T> {

    /**
     * The runtime class name is used, so each subclass tags its logs with its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    @Override
    public CameraCommandResult<T> execute(GpControlHttpCommandSender sender) {
        return unsupported("gpControl Wi-Fi");
    }

    @Override
    public CameraCommandResult<T> execute(LegacyCameraCommandSender sender) {
        return unsupported("legacy Wi-Fi");
    }

    @Override
    public CameraCommandResult<T> execute(BleCommandSender sender) {
        return unsupported("BLE");
    }

    private CameraCommandResult<T> unsupported(String transport) {
        // Uses the failure constructor: isSuccess is false, data is null, and this text is the
        // error message.
        return new CameraCommandResult<>(getCommandKey() + " is not supported over " + transport);
    }
}
