package com.torterex.wsdk.domain.camera.sender;

import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;

/**
 * Sends commands to a camera over one or more networks.
 */
public interface ICameraCommandSender {

    <T> CameraCommandResult<T> process(ICameraCommand<T> command);

    /**
     * @return true if the command can be sent by this sender at all
     */
    boolean isCommandSupported(String commandKey);

    /**
     * @return true if the command can be sent right now (its network is connected)
     */
    boolean isCommandAvailable(String commandKey);

    void restartCommandSender();

    void finish();
}
