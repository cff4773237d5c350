/*
 * Wraps another command and sends it again after each failure, up to a fixed number of tries, on
 * whichever transport the sender picks. Each execute override captures its sender in an Attempt,
 * and all three share one replay loop.
 */
package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

/**
 * Sends a command up to a number of times, until it succeeds. The last result is returned.
 */
public class ReplayCommand<T> extends CameraCommandBase<T> {

    private final ICameraCommand<T> mCommand;
    private final int mTimes;

    /**
     * @param times how often the command is tried at most (at least once)
     */
    public ReplayCommand(ICameraCommand<T> command, int times) {
        mCommand = command;
        // Counts below one are raised to one, so 0 or -3 still try the command once.
        mTimes = Math.max(1, times);
    }

    @Override
    public String getCommandKey() {
        // Reports the wrapped command's key, so the wrapper is identified, and its failures are
        // named, exactly like the wrapped command.
        return mCommand.getCommandKey();
    }

    @Override
    public CameraCommandResult<T> execute(final GpControlHttpCommandSender sender) {
        return replay(new Attempt<T>() {
            @Override
            public CameraCommandResult<T> run() {
                return mCommand.execute(sender);
            }
        });
    }

    @Override
    public CameraCommandResult<T> execute(final LegacyCameraCommandSender sender) {
        return replay(new Attempt<T>() {
            @Override
            public CameraCommandResult<T> run() {
                return mCommand.execute(sender);
            }
        });
    }

    @Override
    public CameraCommandResult<T> execute(final BleCommandSender sender) {
        return replay(new Attempt<T>() {
            @Override
            public CameraCommandResult<T> run() {
                return mCommand.execute(sender);
            }
        });
    }

    private CameraCommandResult<T> replay(Attempt<T> attempt) {
        CameraCommandResult<T> result = attempt.run();
        // The first try runs before the loop, which then allows at most mTimes-1 more, with no
        // pause between them. With times=3, the sequence fail, fail, success makes three calls and
        // returns the success. Three failures return the third failure.
        for (int i = 1; i < mTimes && !result.isSuccess(); i++) {
            result = attempt.run();
        }
        return result;
    }

    private interface Attempt<T> {
        CameraCommandResult<T> run();
    }
}
