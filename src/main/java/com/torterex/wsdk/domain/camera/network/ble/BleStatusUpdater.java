/*
 * Supplies camera status over BLE by queuing register and unregister work on its own
 * HandlerThread, so those calls run one at a time in posting order. Each registered command is
 * also kept in a copy-on-write list of wrappers; when a connected state-change event arrives,
 * every kept command re-registers itself before the base class handles the event. Characteristic
 * listeners and GATT requests go straight to the shared Wireless20Device, and finish() shuts down
 * both that device and the handler thread.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseIntArray;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.status.ICameraStatusCommand;
import com.torterex.wsdk.domain.camera.status.StatusUpdaterBase;
import com.torterex.wsdk.domain.camera.status.SupportedStatusProvider;

import java.util.concurrent.CopyOnWriteArrayList;

public class BleStatusUpdater extends StatusUpdaterBase {
    private static final String TAG = BleStatusUpdater.class.getSimpleName();

    private final HandlerThread mHandlerThread;
    private final Handler mHandler;
    private final SparseIntArray mSupportedStatuses;
    private final Wireless20Device mWireless20Device;
    private final CopyOnWriteArrayList<RestartableStatusCommand> mRestartableStatusCommands = new CopyOnWriteArrayList<RestartableStatusCommand>();

    public BleStatusUpdater(Context ctx, Wireless20Device wireless20Device, IDisconnectionMonitor disconnectionMonitor, boolean isConnected) {
        super(ctx, disconnectionMonitor, GpNetworkType.BLE, "" , isConnected);
        mWireless20Device = wireless20Device;
        // Status ids present in this map are supported, whatever value they hold; see
        // supportsStatus.
        mSupportedStatuses = SupportedStatusProvider.createBleSupportedStatus();
        mHandlerThread = new HandlerThread("BleStatusUpdaterHandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

    }

    @Override
    public String getNetworkId() {
        return mWireless20Device.getBluetoothAddress();
    }

    @Override
    public void registerStatus(final ICameraStatusCommand cameraStatusCommand) {

        // Runs later on the handler thread, so the command is not yet registered when this method
        // returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "registerStatus: cameraStatusCommand=" + cameraStatusCommand.getClass().getSimpleName());
                RestartableStatusCommand restartableStatusCommand = new RestartableStatusCommand(cameraStatusCommand);
                // The contains check keeps one wrapper per command, because wrapper equality
                // follows the wrapped command.
                synchronized (mRestartableStatusCommands) {
                    if (!mRestartableStatusCommands.contains(restartableStatusCommand)) {
                        mRestartableStatusCommands.add(restartableStatusCommand);
                    }
                }

                // The command registers with this updater first, then the base class records it.
                cameraStatusCommand.register(BleStatusUpdater.this);
                BleStatusUpdater.super.registerStatus(cameraStatusCommand);
            }
        });

    }


    @Override
    public void unregisterStatus(final ICameraStatusCommand cameraStatusCommand, final boolean disconnectOnEmptyRegister) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "unregisterStatus: cameraStatusCommand=" + cameraStatusCommand.getClass().getSimpleName());
                // A fresh wrapper works for removal because equals compares the wrapped commands,
                // not wrapper identity.
                RestartableStatusCommand restartableStatusCommand = new RestartableStatusCommand(cameraStatusCommand);
                mRestartableStatusCommands.remove(restartableStatusCommand);
                // Reverse of registerStatus: the base class forgets the command before the command
                // unregisters itself.
                BleStatusUpdater.super.unregisterStatus(cameraStatusCommand, disconnectOnEmptyRegister);
                cameraStatusCommand.unregister(BleStatusUpdater.this);
            }
        });

    }

    @Override
    public boolean supportsStatus(int statusId) {
        // -1 is the lookup default, so a status id is supported only when it is mapped to some
        // value other than -1.
        return mSupportedStatuses.get(statusId, -1) != -1;
    }

    public void addListener(IBleDeviceCharacteristicListener listener) {
        Log.d(TAG, "addListener: " + listener.getClass().getSimpleName());
        mWireless20Device.addCharacteristicListener(listener);
    }

    public void removeListener(IBleDeviceCharacteristicListener listener) {
        Log.d(TAG, "removeListener: " + listener.getClass().getSimpleName());
        mWireless20Device.removeCharacteristicListener(listener);
    }

    public BleGattResult executeRequestAndWait(BleGattRequest request) {
        Log.d(TAG, "executeRequestAndWait: " + request.mDebugTag);
        return mWireless20Device.executeRequestAndWait(request);
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish");
        // The Wireless20Device is shared by every updater the factory creates, so finishing one
        // updater finishes that device for all of them.
        if(mWireless20Device != null) {
            mWireless20Device.finish();
        }

        if(mHandlerThread != null) {
            // Looper.quit drops queued messages, so register or unregister work still pending is
            // discarded.
            mHandlerThread.quit();
        }

    }

    @Override
    protected void doStart() {
        Log.d(TAG, "doStart");

    }

    @Override
    protected void doStop() {
        Log.d(TAG, "doStop");

    }

    @Override
    protected void processConnectionStateChangeEvent(IDisconnectionMonitor.GpNetworkInfo gpNetworkInfo) {
        Log.d(TAG, "processConnectionStateChangeEvent:connected= " + gpNetworkInfo.Connected);
        // Only a connected event triggers re-registration; a disconnect goes straight to the base
        // class.
        if(gpNetworkInfo.Connected) {
            restartStatusCommands();
        }
        super.processConnectionStateChangeEvent(gpNetworkInfo);
    }

    private void restartStatusCommands() {
        // Runs on the caller's thread; the copy-on-write list is iterated as a snapshot, so posted
        // add or remove calls cannot break the loop.
        for (RestartableStatusCommand restartableStatusCommand : mRestartableStatusCommands) {
            Log.d(TAG, "Restarting " + restartableStatusCommand);
            restartableStatusCommand.restart();
        }
    }

    /**
     * Holds a registered command so it can be registered again after a reconnect. Its equality and
     * hash follow the wrapped command.
     */
    private class RestartableStatusCommand {
        private ICameraStatusCommand mCameraStatusCommand;

        public RestartableStatusCommand(ICameraStatusCommand cmd) {
            mCameraStatusCommand = cmd;
        }

        public void restart() {
            mCameraStatusCommand.register(BleStatusUpdater.this);
        }

        @Override
        public int hashCode() {
            return mCameraStatusCommand.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof RestartableStatusCommand) {
                return mCameraStatusCommand.equals(((RestartableStatusCommand) other).mCameraStatusCommand);
            }
            // Also matches a bare ICameraStatusCommand equal to the wrapped one.
            return mCameraStatusCommand.equals(other);
        }
    }
}
