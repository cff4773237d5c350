/*
 * Finds a camera's wifi network and moves the phone onto it, reporting progress through
 * ConnectionListener. registerNetworkMonitor first checks the networks already in range with the
 * NetworkSearcher. If none match, or an initial scan is forced, a task requests a fresh scan every
 * two seconds, and each scan-results broadcast goes back through handleScanResults. A connection
 * is confirmed either directly, when the phone is already on the chosen SSID, or later by the wifi
 * state receiver; onConnection then cancels scanning and the timeout and switches to a disconnect
 * receiver. mCameraSsid is shared by the receivers and the timeout, and unregisterNetworkMonitor
 * releases everything.
 */
package com.torterex.wsdk.domain.camera.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPCommon;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * WifiReconnectHelper handles connecting to a camera over wifi. Register the network monitor to listen for
 * connection and disconnection states.
 */
public class WifiReconnectHelper {
    static final String TAG = WifiReconnectHelper.class.getSimpleName();

    /**
     * Delay before the timeout callback reports onConnect(false). It is measured once from
     * registerNetworkMonitor, not from each scan.
     */
    private final long mTimeoutMillis;
    private final ConnectionListener mConnectionListener;
    private final CameraWifiManager mWifiManager;
    private final NetworkSearcher mNetworkTester;
    /**
     * Last SSID chosen by the NetworkSearcher. It stays null until the first match, so the timeout
     * or disconnect path can report null if nothing was ever found.
     */
    private String mCameraSsid;
    /**
     * Runs the timeout and the repeating scan on the main thread. onConnection and
     * unregisterNetworkMonitor clear every pending callback on it, including the timeout.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * When true, registerNetworkMonitor skips the networks already in range and starts scanning at
     * once.
     */
    private boolean mForceInitialScan = false;
    /**
     * Set once scan results have led to a connection request or a confirmed connection, so later
     * scan broadcasts are ignored. It is reset by each registration made with connected false.
     */
    private AtomicBoolean mNetworkScanReceiverFound = new AtomicBoolean(false);

    /**
     * Construct a new WifiReconnectHelper
     * @param cameraNetworkSearcher used for pulling out the correct SSID from the network filter.
     * @param connectionListener listener
     * @param timeoutMillis timeout in millis before aborting connection
     */
    public WifiReconnectHelper(Context context, NetworkSearcher cameraNetworkSearcher, ConnectionListener connectionListener, long timeoutMillis,
            boolean forceInitialScan) {
        mTimeoutMillis = timeoutMillis;
        mConnectionListener = connectionListener;
        mWifiManager = new CameraWifiManager(context);
        mNetworkTester = cameraNetworkSearcher;
        mForceInitialScan = forceInitialScan;
        // Built once and kept, so stopScanning can remove the same Runnable instance with
        // removeCallbacks.
        scan = createScanTask(context);
    }

    /**
     * Look through the scan results for another network to connect.
     * @return true if connnection attempt was requested, false otherwise.
     */
    private boolean handleScanResults(Context context, List<ScanResult> networksInRange) {
        boolean found = false;
        // Stored before the empty check, so a scan with no match overwrites any earlier choice.
        mCameraSsid = mNetworkTester.findNetwork(networksInRange);

        // TextUtils.isEmpty treats null and "" alike, so both mean no camera in range and the
        // method returns false.
        if (!TextUtils.isEmpty(mCameraSsid)) {
            if (mConnectionListener != null) {
                // Called on every match, so the listener sees startConnecting again each time a
                // connection request fails and a later scan matches.
                mConnectionListener.startConnecting(mCameraSsid);
            }

            Log.d(TAG, "camera is in range, requesting connection: " + mCameraSsid + ": " + getDebugId());
            String currentSsid = mWifiManager.getCurrentSsid();
            // If the phone is already on the camera network, no request is made and onConnection
            // runs at once. Otherwise true only means the request was accepted, and
            // mWifiStateListener confirms the connection later.
            if (TextUtils.equals(mCameraSsid, currentSsid)) {
                found = true;
                Log.d(TAG, "already connected from scan receiver, skipping to on connect: " + getDebugId());
                onConnection(context);
            } else {
                boolean connected = mWifiManager.connectToNetwork(mCameraSsid);
                if (connected) {
                    Log.d(TAG, "requested connection successful: " + getDebugId());
                    found = true;
                }
            }
        }

        return found;
    }

    private BroadcastReceiver mNetworkScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive:" + intent.getAction());

            // After a request has been made, this receiver stays registered but does nothing until
            // onConnection or unregisterNetworkMonitor removes it.
            boolean found = mNetworkScanReceiverFound.get();
            if (found) {
                Log.d(TAG, "onReceive: returning... found=" + found);
            } else {
                List<ScanResult> scanResults = mWifiManager.getNetworksInRange();
                Log.d(TAG, "ssids in range:" + scanResults);
                if (handleScanResults(context, scanResults)) {
                    mNetworkScanReceiverFound.set(true);
                }
            }
        }
    };

    private BroadcastReceiver mWifiStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "WifiStateListener: onReceive: " + intent.getAction());
            // A completed supplicant state confirms the connection only when the current SSID is
            // the chosen one; completing on any other network is ignored.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    Log.d(TAG, "connected to: " + mWifiManager.getCurrentSsid() + ": " + getDebugId());
                    String currentSsid = mWifiManager.getCurrentSsid();
                    if (TextUtils.equals(mCameraSsid, currentSsid)) {
                        onConnection(context);
                    }
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                // Only an authentication error is passed on, and only once an SSID has been
                // chosen. Other errors and the -1 default fall through.
                if (supl_error == WifiManager.ERROR_AUTHENTICATING){
                    String badNetworkSsid = mCameraSsid;
                    if (!TextUtils.isEmpty(badNetworkSsid)) {
                        mConnectionListener.onAuthFailure(badNetworkSsid);
                    }
                }
            }
        }
    };

    private BroadcastReceiver mDisconnectedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                // Any DISCONNECTED state reports onConnect(false) with the last chosen SSID. Other
                // states, such as CONNECTING, are ignored.
                if (state.equals(NetworkInfo.State.DISCONNECTED)) {
                    if (mConnectionListener != null) {
                        Log.d(TAG, "wifi reconnect listener: received disconnected broadcast");
                        mConnectionListener.onConnect(false, mCameraSsid);
                    }
                }
            }
        }
    };

    /**
     * Start a network monitor. This looks for a camera network using the network searcher. If the connection is made,
     * it will call onConnect(true, cameraSSID). If the connection times out from the constructor's timeout param,
     * it calls onConnect(false, cameraSSID).
     * @param context used for registering receivers
     */
    public void registerNetworkMonitor(final Context context) {
        registerNetworkMonitor(context, false);
    }

    /**
     * With connected true, only the state receiver and the disconnect receiver are registered; no
     * scanning and no timeout are started.
     */
    public void registerNetworkMonitor(final Context context, boolean connected) {
        Log.d(TAG, "register network monitor: " + getDebugId());

        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        context.registerReceiver(mWifiStateListener, filter);

        if (!connected) {
            mNetworkScanReceiverFound.set(false);
            context.registerReceiver(mNetworkScanReceiver, new IntentFilter(WifiManager.
                    SCAN_RESULTS_AVAILABLE_ACTION));

            // The timeout stays pending until onConnection or unregisterNetworkMonitor clears the
            // handler. A request that was sent but never confirmed therefore still ends in
            // onConnect(false).
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "timeout: " + getDebugId());
                    mConnectionListener.onConnect(false, mCameraSsid);
                }
            }, mTimeoutMillis);

            // Short-circuit: when mForceInitialScan is true, the cached results are never
            // examined. If the cached results already led to a request, the found flag is set so
            // later scan broadcasts are ignored.
            if (mForceInitialScan || !handleScanResults(context, mWifiManager.getNetworksInRange())) {
                Log.d(TAG, "not in range, start scanning");
                startScanning();
            } else {
                mNetworkScanReceiverFound.set(true);
            }
        } else {
            context.registerReceiver(mDisconnectedListener, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
    }


    private Runnable scan;
    private void startScanning() {
        // Posted without delay; the task then reposts itself every 2000 ms until it is removed.
        boolean posted = mHandler.post(scan);
        Log.d(TAG, "start scanning: " + posted);
    }

    private void stopScanning() {
        mHandler.removeCallbacks(scan);
    }

    private void onConnection(Context context) {
        Log.d(TAG, "stop scanning: " + getDebugId());
        stopScanning();
        // Also removes the pending timeout, so a successful connection is never followed by a
        // timeout onConnect(false).
        mHandler.removeCallbacksAndMessages(null);

        GPCommon.safeUnregisterReceiver(context, mNetworkScanReceiver);
        GPCommon.safeUnregisterReceiver(context, mWifiStateListener);

        // After success only disconnections are watched, because the scan receiver and the
        // connection-state receiver are gone.
        context.registerReceiver(mDisconnectedListener, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        Log.d(TAG, "connected to camera, exiting ");
        if (mConnectionListener != null) {
            mConnectionListener.onConnect(true, mCameraSsid);
        }
    }

    private Runnable createScanTask(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "got results, but didn't find camera. requesting another scan...");
                mWifiManager.forceScan();
                // Forced scans repeat every 2000 ms. Their results arrive through the
                // SCAN_RESULTS_AVAILABLE broadcast handled by mNetworkScanReceiver, not here.
                mHandler.postDelayed(this, 2000);
            }
        };
    }

    /**
     * Releases all three receivers and removes every pending handler callback, which stops both
     * the scan loop and the timeout.
     */
    public void unregisterNetworkMonitor(Context context) {
        Log.d(TAG, "unregister network monitor: " + getDebugId());

        GPCommon.safeUnregisterReceiver(context, mNetworkScanReceiver);
        GPCommon.safeUnregisterReceiver(context, mWifiStateListener);

        GPCommon.safeUnregisterReceiver(context, mDisconnectedListener);

        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Listener that is called with the state of the connection.
     */
    public interface ConnectionListener {
        /**
         * Called each time handleScanResults picks an SSID, before any connection request is made.
         */
        void startConnecting(String ssid);

        /**
         * invoked to inform if a connection has been made.
         * @param connected will be true if connection succeeded, false if it failed.
         * @param ssid SSID of the camera network found by the network searcher.
         */
        void onConnect(boolean connected, String ssid);

        /**
         * Receives the chosen SSID when the supplicant reports ERROR_AUTHENTICATING.
         */
        void onAuthFailure(String ssidOfPoorWifiConnection);


    }

    /**
     * Chooses the camera SSID from scan results. Returning null or empty means no match, so
     * scanning continues.
     */
    public interface NetworkSearcher {
        /**
         * Find the best network possiblity from the given list of scan results.
         * @param networks to look through.
         * @return SSID if it was chosen, empty if no network possiblity was found.
         */
        String findNetwork(List<ScanResult> networks);
    }

    private String getDebugId() {
        String string = toString();
        return string.substring(string.indexOf("@"));
    }
}
