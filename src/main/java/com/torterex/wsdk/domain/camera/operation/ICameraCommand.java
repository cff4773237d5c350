package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

/**
 * A camera command. Each sender calls the execute method for its own transport.
 *
 * @param <T> the data the command returns
 */
public interface ICameraCommand<T> {

    /**
     * @return the key naming the command in the camera's settings.json and in CommandConfig
     */
    String getCommandKey();

    CameraCommandResult<T> execute(GpControlHttpCommandSender sender);

    CameraCommandResult<T> execute(LegacyCameraCommandSender sender);

    CameraCommandResult<T> execute(BleCommandSender sender);
}
