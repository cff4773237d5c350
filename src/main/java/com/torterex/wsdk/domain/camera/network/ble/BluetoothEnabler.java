package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.torterex.common.GPCommon;
import com.torterex.wsdk.domain.camera.GpVersion;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Enables the bluetooth adapter
 */
public class BluetoothEnabler {
    private static final String TAG = BluetoothEnabler.class.getSimpleName();
    private static final GpVersion BLE_MIN_ANDROID_SDK_VERSION = GpVersion.newInstance("5.1.0");
    /**
     * EMPTY has no context and no adapter, so enableAndWait and disableAndWait return false at
     * once and never register a receiver.
     */
    public static final BluetoothEnabler EMPTY = new BluetoothEnabler(null, null, null);
    private final Context mContext;
    private final BluetoothAdapter mAdapter;
    private BluetoothStateReceiver mReceiver;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * 1 means enable once STATE_OFF arrives, -1 means disable once STATE_ON arrives, and 0 means
     * nothing is pending. The receiver reads it on the handler thread.
     */
    private int mPendingRequestType;

    private BluetoothStateListener mListener;

    public interface BluetoothStateListener {
        void onBluetoothStateChanged(boolean bluetoothEnabled);
    }

    private void notifyBluetoothStateChangeListener(boolean bluetoothEnabled) {
        if (mListener != null) {
            try {
                // errors thrown by the listener are ignored
                mListener.onBluetoothStateChanged(bluetoothEnabled);
            } catch (Throwable ignored) {
            }
        }
    }

    public static boolean isBleSupported() {
        return isBleSupported(Build.VERSION.RELEASE);
    }

    /**
     * Supported when the parsed release compares equal to or above 5.1.0.
     */
    static boolean isBleSupported(String releaseString) {
        GpVersion curVersion = GpVersion.newInstance(releaseString);
        return (curVersion.compareTo(BLE_MIN_ANDROID_SDK_VERSION) >= 0);
    }

    /**
     * Create BluetoothEnabler if Bluetooth is available on this device
     *
     * @param ctx      application context
     * @param listener [optional] for bluetooth state change notifications
     * @return BluetoothEnabler instance, otherwise null if bluetooth not available on this device.
     */
    public static BluetoothEnabler create(Context ctx, BluetoothStateListener listener) {
        // Returns null, not EMPTY, when the device has no adapter, so callers must check for null.
        BluetoothEnabler res = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // bluetooth not available on this device!
            Log.e(TAG, "Bluetooth not available on this device!");
        } else {
            res = new BluetoothEnabler(ctx, adapter, listener);
        }
        return res;
    }

    private BluetoothEnabler(Context ctx, BluetoothAdapter adapter, BluetoothStateListener listener) {
        mContext = ctx;
        mAdapter = adapter;
        mListener = listener;
    }

    /**
     * Enables the bluetooth adapter and waits until it has been enabled
     *
     * @param timeoutMs maximum time to wait
     * @return true if adapter was enabled in the specified timeout ms, otherwise false
     * @see {@link BluetoothEnabler#disableAndWait(int)}
     */
    public synchronized boolean enableAndWait(int timeoutMs) {
        boolean res = false;
        if (mContext != null && mAdapter != null) {
            int adapterState = mAdapter.getState();
            if (adapterState == BluetoothAdapter.STATE_ON) {
                // adapter already enabled
                res = true;
            } else {
                // The receiver is registered before enable() or disable() is called, so the final
                // state broadcast cannot arrive before anyone is listening.
                CountDownLatch latch = new CountDownLatch(1);
                registerBroadcastReceiver(latch);
                // STATE_TURNING_ON (for enable) and STATE_TURNING_OFF (for disable) need no call,
                // because the latch is released when the transition ends. An opposite transition
                // already in progress is reversed by the receiver through mPendingRequestType.
                switch (adapterState) {
                    case BluetoothAdapter.STATE_OFF:
                        boolean enableStarted = mAdapter.enable();
                        if (!enableStarted) {
                            Log.d(TAG, "enableAndWait: error enabling...");
                            // Unregistering here matters because a receiver left registered makes
                            // the next registerBroadcastReceiver return early without attaching
                            // its new latch.
                            unregisterBroadcastReceiver();
                            return res;
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        mPendingRequestType = 1;
                        break;
                }
                try {
                    // The await result is ignored. Success is read from the adapter itself, so a
                    // timeout, an interrupt or an early latch release all report the real state.
                    latch.await(timeoutMs, TimeUnit.MILLISECONDS);
                } catch (Throwable e) {
                    Log.e(TAG, "enableAndWait: error", e);
                }
                res = mAdapter.getState() == BluetoothAdapter.STATE_ON;
                unregisterBroadcastReceiver();
            }
        }

        return res;
    }

    /**
     * Restarts the bluetooth adapter
     *
     * @param timeoutMs maximum total time to wait
     * @return true if adapter restarted in the specified timeout ms, otherwise false
     */
    public synchronized boolean restartBluetooth(int timeoutMs) {
        boolean res;
        // Integer division gives each half the same share. For example, 5001 ms gives 2500 ms to
        // disable and 2500 ms to enable. Enabling is skipped if disabling did not finish.
        res = disableAndWait(timeoutMs / 2);
        if (!res) {
            return res;
        }
        return enableAndWait(timeoutMs / 2);
    }

    /**
     * Disables the bluetooth adapter and waits until it has been disabled
     *
     * @param timeoutMs maximum time to wait
     * @return true if adapter was disabled in the specified timeout ms, otherwise false
     */
    public synchronized boolean disableAndWait(int timeoutMs) {
        boolean res = false;
        if (mContext != null && mAdapter != null) {
            int adapterState = mAdapter.getState();
            if (adapterState == BluetoothAdapter.STATE_OFF) {
                // adapter already disabled
                res = true;
            } else {
                CountDownLatch latch = new CountDownLatch(1);
                registerBroadcastReceiver(latch);
                switch (adapterState) {
                    case BluetoothAdapter.STATE_ON:
                        boolean disableStarted = mAdapter.disable();
                        if (!disableStarted) {
                            unregisterBroadcastReceiver();
                            return res;
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        mPendingRequestType = -1;
                        break;
                }
                Log.d(TAG, "disableAndWait:  waiting...");
                try {
                    latch.await(timeoutMs, TimeUnit.MILLISECONDS);
                } catch (Throwable e) {
                    Log.e(TAG, "disableAndWait: error", e);
                }
                res = mAdapter.getState() == BluetoothAdapter.STATE_OFF;
                unregisterBroadcastReceiver();
            }
        }

        return res;
    }

    /**
     * Only one receiver exists at a time. While one is registered, a later call's latch is not
     * attached.
     */
    private void registerBroadcastReceiver(CountDownLatch latch) {
        if (mReceiver != null) {
            Log.w(TAG, "registerBroadcastReceiver: already registered");
            return;
        }

        // Register for broadcasts on BluetoothState change
        mReceiver = new BluetoothStateReceiver(latch);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mHandlerThread = new HandlerThread("BluetoothEnablerHandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // Broadcasts are delivered on a dedicated handler thread, so countDown can run while the
        // calling thread blocks in await, even when that caller is the main thread.
        mContext.registerReceiver(mReceiver, filter, null, mHandler);
    }

    private void unregisterBroadcastReceiver() {
        if (mReceiver == null) {
            Log.w(TAG, "unregisterBroadcastReceiver: not registered");
            return;
        }

        GPCommon.safeUnregisterReceiver(mContext, mReceiver);
        mReceiver = null;
        // Quitting the looper ends the thread. The fields are cleared so the next registration
        // starts a fresh thread.
        mHandlerThread.quit();
        mHandlerThread = null;
        mHandler = null;
    }

    /**
     * Unregisters for any events and frees any used resources
     */
    public void finish() {
        unregisterBroadcastReceiver();
    }

    private class BluetoothStateReceiver extends BroadcastReceiver {
        private final CountDownLatch mCountDownLatch;

        public BluetoothStateReceiver(CountDownLatch countDownLatch) {
            mCountDownLatch = countDownLatch;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A broadcast without EXTRA_STATE yields Integer.MIN_VALUE, which matches no case
                // and is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                // The pending request is read before the STATE_ON branch resets it, so that branch
                // acts on the request that was waiting.
                int requestType = mPendingRequestType;
                switch (state) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;

                    case BluetoothAdapter.STATE_ON:
                        mPendingRequestType = 0; // reset

                        // if intent is to turn off, then pass this to the adapter. Otherwise, notify listeners that adapter is on.
                        if (requestType == -1) {
                            // A disable request that arrived while turning on is carried out now.
                            // The latch is released later, by STATE_OFF.
                            mAdapter.disable();
                        } else {
                            notifyBluetoothStateChangeListener(true);
                            if (mCountDownLatch != null) {
                                mCountDownLatch.countDown();
                            }
                        }
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;

                    case BluetoothAdapter.STATE_OFF:
                        // STATE_OFF notifies and releases the latch unless an enable request is
                        // pending, in which case the enable is started and STATE_ON releases it.
                        if (requestType == 1) {
                            mAdapter.enable();
                        } else {
                            notifyBluetoothStateChangeListener(false);
                            if (mCountDownLatch != null) {
                                mCountDownLatch.countDown();
                            }
                        }
                        break;

                }
            }
        }
    }
}
