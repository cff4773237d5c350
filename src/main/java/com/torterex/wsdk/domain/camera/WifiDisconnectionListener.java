/*
 * Watches the system wifi network-state broadcasts and, when the network reports DISCONNECTED,
 * makes one attempt to rejoin the configured SSID through a WifiReconnectHelper. The sequence runs
 * as follows: start registers the receiver, and the receiver calls reconnect. Reconnect then stops
 * the receiver and registers the helper's network monitor. The helper's onConnect either hands off
 * to the IWifiConnectionCheck or broadcasts a disconnected result. A passing check broadcasts a
 * connected result and calls start again, so the receiver is live only between start and the next
 * disconnect event. Results go out as local broadcasts on ACTION; listeners match them with
 * createIntentFilterForResult and decode them with unpackBroadcast.
 */
package com.torterex.wsdk.domain.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torterex.common.GPCommon;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.camera.network.WifiReconnectHelper;
import com.torterex.wsdk.domain.camera.network.wifi.IWifiConnectionCheck;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Listens for an unexpected wifi disconnection from the camera, and attempts a single reconnect.
 */
public class WifiDisconnectionListener implements IDisconnectionMonitor, IWifiConnectionCheck.IWifiConnectionCheckCallback {

    public static final String TAG = WifiDisconnectionListener.class.getSimpleName();
    /**
     * Action for result broadcasts, derived from the class name; createIntentFilterForResult and
     * createBroadcast both use it, so sender and receiver agree.
     */
    private static final String ACTION = WifiDisconnectionListener.class.getName() + "_DISCONNECTED";

    private final Context mContext;
    private final CameraWifiManager mWifi;
    private final String mSsid;

    /**
     * Broadcasts the disconnection or connection result of this class.  The monitor does not try to receive its own Broadcasts.
     */
    private final LocalBroadcastManager mBroadcaster;
    /**
     * Lets stop unregister the receiver only after start has registered it.
     */
    private boolean mStarted = false;
    private final WifiReconnectHelper mWifiReconnectHelper;

    private final IWifiConnectionCheck mWifiConnectionCheck;

    public WifiDisconnectionListener(Context context, String ssidToReconnectTo, IWifiConnectionCheck connectionCheck) {
        // Make sure to use the appcontext
        mContext = context.getApplicationContext();
        // The searcher and listener built here read mWifi, mSsid and mWifiReconnectHelper only
        // when their callbacks run, so assigning those fields afterwards is enough.
        mWifiReconnectHelper = getWifiHelper();
        mWifi = new CameraWifiManager(mContext);
        mSsid = ssidToReconnectTo;
        mBroadcaster = LocalBroadcastManager.getInstance(mContext);
        mWifiConnectionCheck = connectionCheck;
    }

    @Override
    public void start() {
        Log.d(TAG, "disconnect listener: start");
        mStarted = true;
        // Registered on the application context from the constructor, so the receiver is not bound
        // to the lifecycle of the caller's context.
        mContext.registerReceiver(mWifiStateListener, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    public void stop() {
        Log.d(TAG, "disconnect listener: stop");
        if (mStarted) {
            GPCommon.safeUnregisterReceiver(mContext, mWifiStateListener);
        }
        // Runs whether or not mStarted is set, so stop also ends a reconnect attempt that is under
        // way.
        mWifiReconnectHelper.unregisterNetworkMonitor(mContext);
        mStarted = false;
    }

    @Override
    public void reconnect() {
        Log.d(TAG, "disconnect listener: reconnect (followed by call to #stop, then registers)");
        // unregister receiver + this receiver
        stop();
        // stop runs first so no further disconnect events re-enter reconnect while the helper is
        // rejoining; start is only called again from onCameraConnected.
        mWifiReconnectHelper.registerNetworkMonitor(mContext);
    }

    @Override
    public void disconnect() {
        // Monitoring is not stopped here; if start is active, the resulting DISCONNECTED state
        // reaches mWifiStateListener like any other event.
        mWifi.disconnect();
    }

    @Override
    public IntentFilter createIntentFilterForResult() {
        return new IntentFilter(ACTION);
    }

    @Override
    public GpNetworkInfo unpackBroadcast(Intent broadcast) {
        // Reads the same "is_connected" and "wifi_ssid" keys that createBroadcast writes; a
        // missing flag decodes as disconnected.
        return new GpNetworkInfo(GpNetworkType.WIFI, broadcast.getBooleanExtra("is_connected", false), broadcast.getStringExtra("wifi_ssid"));
    }

    private final BroadcastReceiver mWifiStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Broadcasts without the network-info extra are ignored.
            if (info == null)
                return;

            NetworkInfo.State state = info.getState();
            // we only care about disconnect events
            if (state.equals(NetworkInfo.State.DISCONNECTED)) {
                Log.d(TAG, "disconnect listener: received disconnect event, try to reconnect once");
                // Before reconnecting, announces the SSID being searched for on a separate action
                // from the result broadcasts.
                Intent wifiScanning = new Intent("gopro.intent.action.SCANNING_WIFI_NETWORK");
                wifiScanning.putExtra("wifi_ssid", mSsid);
                mBroadcaster.sendBroadcast(wifiScanning);
                reconnect();
            }
        }
    };

    private WifiReconnectHelper getWifiHelper() {
        // network searcher
        WifiReconnectHelper.NetworkSearcher searcher = new WifiReconnectHelper.NetworkSearcher() {
            // Returns mSsid only when it is non-empty, CameraWifiManager reports it as an existing
            // network, and it appears in this scan; null means no match in these results.
            @Override
            public String findNetwork(List<ScanResult> scanResults) {
                Log.d(TAG, "Missile Lock: attempting reconnect to network: " + mSsid);

                if (TextUtils.isEmpty(mSsid) || !mWifi.doesNetworkExist(mSsid)) {
                    return null;
                }

                for (ScanResult result : scanResults) {
                    // Exact, case-sensitive comparison against each scan entry; the first match
                    // wins.
                    if (result.SSID.equals(mSsid)) {
                        Log.d(TAG, "Missile Lock - in range: " + result.SSID);
                        return result.SSID;
                    }
                }

                return null;
            }
        };

        WifiReconnectHelper.ConnectionListener connectionListener = new WifiReconnectHelper.ConnectionListener() {
            @Override
            public void startConnecting(String ssid) {
            }

            @Override
            public void onConnect(boolean result, String ssid) {
                // The monitor is unregistered on either outcome, which limits the helper to a
                // single attempt per disconnect.
                mWifiReconnectHelper.unregisterNetworkMonitor(mContext);
                if (result) {
                    // A successful join is still confirmed by the injected check, whose answer
                    // arrives in onConnectionCheckResult.
                    mWifiConnectionCheck.checkWifiConnection(WifiDisconnectionListener.this);
                } else {
                    onCameraDisconnected();
                }
            }

            @Override
            public void onAuthFailure(String ssid) {
                Log.d(TAG, "got auth failure for: " + ssid);
            }
        };

        // wifi helper
        WifiReconnectHelper wireHelper = new WifiReconnectHelper(mContext, searcher, connectionListener,
                TimeUnit.SECONDS.toMillis(20), true);
        return wireHelper;
    }

    private void onCameraDisconnected() {
        Log.d(TAG, "Disconnected for realz, no reconnect");
        // Reports mSsid with is_connected false; the receiver stays unregistered, so no further
        // reconnects happen until start is called.
        mBroadcaster.sendBroadcast(createBroadcast(false /* disconnected*/, mSsid));
    }

    private void onCameraConnected(String ssid) {
        // Broadcasts mSsid rather than the ssid argument; onConnectionCheckResult, the only
        // caller, passes mSsid anyway. start then re-arms the disconnect receiver.
        Log.d(TAG, "Missile Lock reconnect to " + ssid + " successful," + " reregistering disconnect receiver");
        // sends last ssid we created
        mBroadcaster.sendBroadcast(createBroadcast(true /*connected*/, mSsid));

        // restart receiver
        start();
    }

    private Intent createBroadcast(boolean connected, String ssid) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("is_connected", connected /*is connected*/);
        intent.putExtra("wifi_ssid", ssid);
        return intent;
    }

    // only called when we think the camera is on the same network we started the monitor with
    @Override
    public void onConnectionCheckResult(boolean result) {
        // The true branch restarts monitoring; the false branch ends it with a disconnected
        // broadcast.
        if (result) {
            onCameraConnected(mSsid);
        } else {
            onCameraDisconnected();
        }
    }
}
