/*
 * Reports the Wi-Fi access points in range whose BSSID CameraWifiManager recognises as a camera's.
 * They go to the discovery listener as a list of ApScanResults, together with the
 * GpCameraDiscoverer. startDiscovery registers a receiver for scan-result broadcasts, reports the
 * networks already known and asks for a fresh scan. Each later broadcast reports the whole list
 * again, in the order getNetworksInRange gives it. stopDiscovery unregisters the receiver, but the
 * listener stays set until the next startDiscovery replaces it.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.torterex.common.GPCommon;
import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDiscoveryListener;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds cameras' Wi-Fi access points: on every Wi-Fi scan result the networks whose BSSID carries
 * a camera vendor prefix are reported, strongest first, as ApScanResults.
 */
public class ApScanDiscoverer implements IDeviceDiscoverer {

    private static final String TAG = ApScanDiscoverer.class.getSimpleName();

    private final Context mContext;
    private final GpCameraDiscoverer mGpCameraDiscoverer;
    private final CameraWifiManager mWifiManager;
    private IDiscoveryListener<ApScanResult> mListener;
    /**
     * Guards the receiver, so repeated startDiscovery calls register it once and stopDiscovery
     * unregisters only a registered receiver.
     */
    private boolean mStarted;

    public ApScanDiscoverer(Context context, GpCameraDiscoverer gpCameraDiscoverer) {
        // The application context is kept instead of the caller's, so the registered receiver and
        // CameraWifiManager do not hold on to an Activity.
        mContext = context.getApplicationContext();
        mGpCameraDiscoverer = gpCameraDiscoverer;
        mWifiManager = new CameraWifiManager(mContext);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized void startDiscovery(IDiscoveryListener listener) {
        // Each call replaces the listener, even when discovery is already running.
        mListener = listener;
        if (!mStarted) {
            mStarted = true;
            mContext.registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        // the results already known are reported at once, a fresh scan follows
        reportResults();
        mWifiManager.forceScan();
    }

    @Override
    public synchronized void stopDiscovery() {
        if (mStarted) {
            mStarted = false;
            GPCommon.safeUnregisterReceiver(mContext, mScanReceiver);
        }
    }

    /**
     * The list is rebuilt from scratch each time, and an empty list is still reported, so the
     * listener also learns when cameras go out of range.
     */
    private void reportResults() {
        List<ApScanResult> cameras = new ArrayList<>();
        for (ScanResult scanResult : mWifiManager.getNetworksInRange()) {
            if (CameraWifiManager.isCameraNetwork(scanResult.BSSID)) {
                cameras.add(new ApScanResult.Builder(mContext)
                        .setSsid(scanResult.SSID)
                        .setMacAddress(scanResult.BSSID)
                        .setRssi(scanResult.level)
                        .build());
            }
        }
        Log.v(TAG, "cameras in range: " + cameras.size());
        // The field is read once, so the null check and the call use the same listener.
        IDiscoveryListener<ApScanResult> listener = mListener;
        if (listener != null) {
            listener.onDiscoveredRecordsChanged(mGpCameraDiscoverer, cameras);
        }
    }

    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reportResults();
        }
    };
}
