/*
 * Pairs one Bluetooth device synchronously. pair() registers a broadcast receiver for bond-state
 * and ACL-disconnect events, starts bonding, then blocks on a one-count latch until the receiver
 * sees a final bond state or the timeout passes. The inner receiver ignores other devices, stores
 * the failure reason in mErrorCode and releases the latch through processPairingResult, which also
 * calls the listener. After pair() returns, getErrorCodeString and getErrorDetails report the
 * recorded failure. Builder takes its timeout and force-pairing defaults from
 * BleConnectionSettings.DEFAULT.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.torterex.common.GPCommon;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Ensures that the device is paired.
 */
@TargetApi(19)
public class BlePairingHelper {
    private static final String TAG = BlePairingHelper.class.getSimpleName();
    
    /**
     * Callbacks fired from the broadcast receiver, so they run on the thread that delivers
     * broadcasts, not on the thread blocked in pair().
     */
    interface IBlePairingStateChangeListener {
        void onPaired(BluetoothDevice device);
        void onPairingFailed(BluetoothDevice device, int errorCode);
    }
    
    public static class Builder {
        private Context mContext;
        private BluetoothDevice mDevice;
        private IBlePairingStateChangeListener mListener = BlePairingHelper.EMPTY_LISTENER;
        private int mPairingTimeoutMs = BleConnectionSettings.DEFAULT.PairingTimeoutMs;
        private boolean mForcePairing = BleConnectionSettings.DEFAULT.ForcePairing;
        
        public Builder(Context context, BluetoothDevice device) {
            mContext = context;
            mDevice = device;
        }
        
        public Builder setForcePairing(boolean forcePairing) {
            mForcePairing = forcePairing;
            return this;
        }
        
        public Builder setPairingTimeoutMs(int timeoutMs) {
            mPairingTimeoutMs = timeoutMs;
            return this;
        }
        
        public BlePairingHelper build() {
            return new BlePairingHelper(mContext, mDevice, mListener, mForcePairing, mPairingTimeoutMs);
        }
    }
    
    /**
     * No-op listener, so processPairingResult can call mListener without a null check.
     */
    static final IBlePairingStateChangeListener EMPTY_LISTENER = new IBlePairingStateChangeListener() {

        @Override
        public void onPaired(BluetoothDevice device) {
        }

        @Override
        public void onPairingFailed(BluetoothDevice device, int errorCode) {
        }
        
    };
    
    private final Context mContext;
    private final BluetoothDevice mDevice;
    private final IBlePairingStateChangeListener mListener;
    private final int mPairingTimeoutMs;
    private final boolean mForcePairing;
    /**
     * Zero means no failure recorded; set to INTERNAL_PAIRING_ERROR when createBond throws, or to
     * the broadcast's reason extra when bonding ends in BOND_NONE.
     */
    private int mErrorCode;
    private String mErrorDetails;
    
    private BlePairingHelper(Context context, BluetoothDevice device, IBlePairingStateChangeListener listener, boolean forcePairing, int timeoutMs) {
        mContext = context;
        mDevice = device;
        // A null listener is swapped for EMPTY_LISTENER, so mListener is never null.
        mListener = listener == null ? EMPTY_LISTENER : listener;
        mForcePairing = forcePairing;
        mPairingTimeoutMs = timeoutMs;
    }
    
    /**
     * Null-tolerant: a null device counts as not paired instead of throwing.
     */
    public static boolean isPaired(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }
    
    public boolean isPaired() {
        return isPaired(mDevice);
    }
    
    /**
     * Returns true when already bonded and not forced, false when bonding is already in progress,
     * and otherwise whether the device is bonded once the wait ends.
     */
    public boolean pair() {
        boolean status = true;
        
        int bondState = mDevice.getBondState();
    
        // Another bond attempt is running, so this returns false at once without registering a
        // receiver or waiting.
        if (bondState == BluetoothDevice.BOND_BONDING) {
            Log.d(TAG, "pair: device pairing already in progress " + mDevice.getAddress());
            status = false;
        } else if (bondState != BluetoothDevice.BOND_BONDED || mForcePairing) {
            // Released exactly once: by the receiver on BOND_BONDED or BOND_NONE, or right here
            // when createBond refuses to start.
            CountDownLatch bondMutex = new CountDownLatch(1);
            BluetoothEventReceiver eventReceiver = new BluetoothEventReceiver(bondMutex);

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // Registered before createBond so a fast bond-state broadcast cannot be missed.
            mContext.registerReceiver(eventReceiver, filter);
            
            try {
                // A false return means no bonding began and no broadcast will come, so the latch
                // is released to skip the wait.
                if (!mDevice.createBond()) {
                    bondMutex.countDown();
                }
            } catch (Throwable t) {
                // The latch is not released on an exception, so await below runs for the full
                // timeout before the bond state is read.
                mErrorCode = BlePairingHelper.INTERNAL_PAIRING_ERROR;
                mErrorDetails = t.getMessage();
                Log.e(TAG, "pair: createBond error", t);
            }
            
            try {
              // The await result is ignored: timeout and release both go on to the same bond-state
              // check. registerReceiver without a Handler delivers broadcasts on the main thread,
              // so if pair() runs there, only the timeout can end this wait.
              bondMutex.await(mPairingTimeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that InterruptedException cleared, so callers can
                // still see it.
                Thread.currentThread().interrupt();
            }
            
            GPCommon.safeUnregisterReceiver(mContext, eventReceiver);
            // The result comes from the device's bond state after the wait, not from the
            // callbacks, so a late bond after the timeout still returns false.
            status = mDevice.getBondState() == BluetoothDevice.BOND_BONDED;
        } else {
            Log.d(TAG, "pair: device already paired " + mDevice.getAddress());
        }
      
        return status;
    }
    
    public String getErrorCodeString() {
        // Example: mErrorCode 1 gives "AUTH_FAILED", while 0 gives "" because no failure was
        // recorded.
        return mErrorCode != 0 ? toErrorString(mErrorCode) : "";
    }
    
    public String getErrorDetails() {
        return mErrorDetails != null ? mErrorDetails : "";
    }
    
    private static final int INTERNAL_PAIRING_ERROR = -100;
    
    /**
     * Known codes map to fixed names. Any other value gets a generic name, e.g. 42 gives
     * "PAIRING_ERROR_42".
     */
    public static String toErrorString(int pairingErrorCode) {
        String result;
        
        switch (pairingErrorCode) {
            case 1:
                result = "AUTH_FAILED";
                break;
            case 3:
                result = "AUTH_CANCELED";
                break;
            case 6:
                result = "AUTH_TIMEOUT";
                break;
            case 2:
                result = "AUTH_REJECTED";
                break;
            case 8:
                result = "REMOTE_AUTH_CANCELED";
                break;
            case 4:
                result = "REMOTE_DEVICE_DOWN";
                break;
            case 9:
                result = "REMOVED";
                break;
            case 5:
                result = "DISCOVERY_IN_PROGRESS";
                break;
            case 7:
                result = "REPEATED_ATTEMPTS";
                break;
            case INTERNAL_PAIRING_ERROR:
                result = "INTERNAL_PAIRING_ERROR";
                break;
            default:
                result = "PAIRING_ERROR_" + pairingErrorCode;
                break;
        }
        
        return result;
    }
 
    /**
     * Lives only for one pair() call; it is registered and unregistered around the wait and shares
     * the latch created there.
     */
    private class BluetoothEventReceiver extends BroadcastReceiver {
        private CountDownLatch mBondMutex;
        
        public BluetoothEventReceiver(CountDownLatch bondMutex) {
            mBondMutex = bondMutex;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Broadcasts are system-wide, so events for other devices are dropped here.
            if (device != null && device.equals(mDevice)) {
                // An ACL disconnect is only logged; it neither fails the pairing nor releases the
                // latch.
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    Log.d(TAG, "onReceive: received ACL_DISCONNECTED EVENT for device + " + mDevice.getAddress());
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    // A missing extra gives Integer.MIN_VALUE, which matches neither final state
                    // and falls into the ignore branch.
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                    Log.d(TAG, "onReceive: bond state for device " + mDevice.getAddress() + ": " + state);
                    
                    if (state == BluetoothDevice.BOND_BONDED) {
                      processPairingResult(true, 0, mBondMutex);
                    } else if (state == BluetoothDevice.BOND_NONE) {
                        // A broadcast without the reason extra leaves 0, so getErrorCodeString
                        // then returns "" even though pairing failed.
                        mErrorCode = intent.getIntExtra("android.bluetooth.device.extra.REASON", 0);
                        processPairingResult(false, mErrorCode, mBondMutex);
                    } else {
                        Log.d(TAG, "onReceive: ignoring intermediate bond state " + state  + " for device " + mDevice);
                    }
                }
            } 
        }

    }

    private void processPairingResult(boolean success, int reason, CountDownLatch bondMutex) {
        // Listener exceptions are caught so that countDown below still runs; otherwise pair()
        // would block until the timeout.
        try {
            if (success) {
                mListener.onPaired(mDevice);
            } else {
                mListener.onPairingFailed(mDevice, reason);
            }
        } catch (Throwable t) {
            Log.w(TAG, "processPairingResult: error calling callback", t);
        }
        
        bondMutex.countDown();
    }



}
