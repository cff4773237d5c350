/*
 * Turns a Wireless20Device's connection callbacks into local broadcasts and runs a periodic
 * reconnect loop for it. setDevice must come first, then start, which registers this object with
 * the device and creates the executor that reconnect schedules on. Connect and disconnect events
 * are sent under a class-specific action, which createIntentFilterForResult matches and
 * unpackBroadcast turns back into a GpNetworkInfo. reconnect runs a ReconnectTask at a fixed rate
 * until the task cancels itself through the shared mScheduledFuture, on success or once its retry
 * budget is spent, and it restarts Bluetooth after fatal stack errors.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class Wireless20DeviceConnectionListener implements IDisconnectionMonitor, IWireless20DeviceConnectionListener {
    private static final String TAG = Wireless20DeviceConnectionListener.class.getSimpleName();
    /**
     * Built from the fully qualified class name so that only this listener's intent filter matches
     * it; createBroadcast and createIntentFilterForResult both use it.
     */
    private static final String ACTION = Wireless20DeviceConnectionListener.class.getName() + "_CONNECTION_STATE_CHANGE";

    private final Context mContext;
    private final LocalBroadcastManager mBroadcaster;
    private ScheduledExecutorService mExecutorService;
    /**
     * Null means no reconnect is running. The reference itself also serves as the lock that makes
     * reconnect's check-then-set and cancelTask's clearing atomic with each other.
     */
    private final AtomicReference<ScheduledFuture> mScheduledFuture;
    private Wireless20Device mDevice;
    private BleConnectionSettings mConnectionSettings;

    /**
     * These extra keys must match the ones read in unpackBroadcast.
     */
    static Intent createBroadcast(boolean isConnected, String bleMacAddress, int disconnectReason) {
        Intent broadcast = new Intent(ACTION);
        broadcast.putExtra("is_connected", isConnected);
        broadcast.putExtra("ble_address", bleMacAddress);
        broadcast.putExtra("reason", disconnectReason);
        return broadcast;
    }

    public Wireless20DeviceConnectionListener(Context ctx) {
        // Keeps the application context rather than the caller's own context.
        mContext = ctx.getApplicationContext();
        mBroadcaster = LocalBroadcastManager.getInstance(mContext);
        mScheduledFuture = new AtomicReference<>();
    }

    /**
     * Must be called before start, stop and reconnect, because they use mDevice and
     * mConnectionSettings without null checks.
     */
    public void setDevice(Wireless20Device device) {
        mDevice = device;
        mConnectionSettings = device.getConnectionSettings();
    }

    @Override
    public void start() {
        Log.d(TAG, "start");
        mDevice.addConnectionListener(this);
        // A new executor is made on each start, so reconnect only works after start.
        mExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
        mDevice.removeConnectionListener(this);
        if (mExecutorService != null) {
            // shutdownNow interrupts a running ReconnectTask and drops later runs. Clearing the
            // future afterwards lets reconnect schedule again after a new start.
            mExecutorService.shutdownNow();
        }
        mScheduledFuture.set(null);
    }

    @Override
    public void reconnect() {
        Log.d(TAG, "reconnect");
        synchronized (mScheduledFuture) {
            if (mScheduledFuture.get() != null) {
                // already in progress!
                logConnectW("reconnect", "reconnect task already schedule....", null);
                return;
            }
            // start reconnect now, schedule at periodic intervals.
            ScheduledFuture future = mExecutorService.scheduleAtFixedRate(new ReconnectTask(), 0, mConnectionSettings.ConnectRetryWaitMs, TimeUnit.MILLISECONDS);
            // The first run is immediate and later runs follow every ConnectRetryWaitMs. With 2000
            // ms, runs fall at 0, 2000 and 4000 ms until cancelled, and a run that overruns delays
            // the next one rather than overlapping it.
            mScheduledFuture.set(future);
        }
    }

    @Override
    public void disconnect() {
        logConnectD("disconnect", "");
        if (mDevice != null) {
            mDevice.disconnect();
        }
    }

    @Override
    public IntentFilter createIntentFilterForResult() {
        return new IntentFilter(ACTION);
    }

    @Override
    public GpNetworkInfo unpackBroadcast(Intent intent) {
        // Missing extras default to not connected and reason 0.
        return new GpNetworkInfo(
                GpNetworkType.BLE,
                intent.getBooleanExtra("is_connected", false),
                intent.getIntExtra("reason", 0),
                intent.getStringExtra("ble_address")
        );
    }

    @Override
    public void onDeviceConnected(Wireless20Device device) {
        logConnectD("onDeviceConnected", "");
        mBroadcaster.sendBroadcast(createBroadcast(true, device.getBluetoothAddress(), 0));
    }

    @Override
    public void onDeviceDisconnected(Wireless20Device device, int disconnectReason) {
        logConnectD("onDeviceDisconnected", "disconnectReason=" + disconnectReason);
        mBroadcaster.sendBroadcast(createBroadcast(false, device.getBluetoothAddress(), disconnectReason));
    }

    @Override
    public void onDeviceDisconnectedRetrying(Wireless20Device device, int mDisconnectReason) {
        String deviceAddress = device.getBluetoothAddress();
        logConnectD("onDeviceDisconnectedRetrying", "disconnectReason=" + mDisconnectReason);
        // Retrying uses a separate action that carries only the address, so receivers registered
        // for ACTION never see it.
        Intent retryingBroadcast = new Intent("gopro.intent.action.SCANNING_BLE_NETWORK");
        retryingBroadcast.putExtra("ble_mac", deviceAddress);
        mBroadcaster.sendBroadcast(retryingBroadcast);
    }

    /**
     * Each reconnect call creates a new task, so both counters start again at zero.
     */
    private class ReconnectTask implements Runnable {
        private int mRetries;
        private int mRetryRestarts;

        public ReconnectTask() {
            mRetries = 0;
            mRetryRestarts = 0;
        }

        private void cancelTask() {
            synchronized (mScheduledFuture) {
                // getAndSet clears the slot so a later reconnect can schedule again. cancel(false)
                // lets the current run finish instead of interrupting it.
                ScheduledFuture future = mScheduledFuture.getAndSet(null);
                future.cancel(false);
            }
        }

        @Override
        public void run() {
            try {
                Log.d(TAG, "reconnect.run");

                BleConnectionStatus res = mDevice.reconnect(true);

                if (res.isSuccess()) {
                    //reconnect success!
                    logConnectD("reconnect", "reconnect succeeded");
                    cancelTask();
                } else if (mRetries >= mConnectionSettings.ReconnectRetries) {
                    // reconnect failed.
                    logConnectD("reconnect", "reconnect failed. Retry restarts exceeded...Returning...");
                    cancelTask();
                } else {
                    // Runs that fail while mRetries is below ReconnectRetries increment it, and
                    // the first failure at the limit cancels. With ReconnectRetries = 3, up to
                    // four reconnect attempts are made.
                    mRetries++;
                    // On a fatal stack error, restart the bluetooth radio, but only while no camera
                    //   is connected over BLE.
                    if (BleErrorEnum.isFatalStackError(res.getSystemErrorCode())) {
                        // The restart count only grows when a restart is actually performed, so
                        // restarts skipped because a camera is connected do not use up the budget.
                        if (mRetryRestarts < mConnectionSettings.ReconnectBluetoothRestarts) {
                            if (!mDevice.hasBleConnectedCamera()) {
                                Log.w(TAG, "reconnect(): restarting bluetooth");

                                // Restart BLE.
                                BluetoothEnabler bluetooth = BluetoothEnabler.create(mContext, null);
                                // restartBluetooth splits its timeout in half, so the disable and
                                // enable phases each get BleEnableTimeoutMs. With 5000 ms the
                                // total is 10000 ms. Its result is not checked.
                                bluetooth.restartBluetooth(2 * mConnectionSettings.BleEnableTimeoutMs);

                                mRetryRestarts++;
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // Exceptions use the same retry budget as failed results, and catching them keeps
                // them out of the scheduled executor, where a thrown exception would suppress all
                // later runs.
                logConnectW("reconnect", "Error occurred while reconnecting", t);
                if (mRetries >= mConnectionSettings.ReconnectRetries) {
                    logConnectD("reconnect", "reconnect failed. Retry restarts exceeded...Returning...");
                    cancelTask();
                } else {
                    mRetries++;
                }
            }
        }
    }

    /**
     * Logging goes through the device and is skipped while no device is set.
     */
    private void logConnectW(String info, String msg, Throwable e) {
        if (mDevice != null) {
            mDevice.logConnectW(info, msg, e);
        }
    }

    private void logConnectD(String info, String msg) {
        if (mDevice != null) {
            mDevice.logConnectD(info, msg);
        }
    }
}
