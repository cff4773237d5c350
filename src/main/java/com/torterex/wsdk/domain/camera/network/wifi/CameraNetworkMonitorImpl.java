/*
 * Answers ICameraNetworkMonitor's questions by asking a CameraWifiManager whether the connected
 * network belongs to a camera.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;

import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

/**
 * Recognises a camera's access point by the vendor part of the connected network's BSSID.
 */
public class CameraNetworkMonitorImpl implements ICameraNetworkMonitor {

    private final CameraWifiManager mWifiManager;

    public CameraNetworkMonitorImpl(Context context) {
        mWifiManager = new CameraWifiManager(context);
    }

    @Override
    public boolean isCurrentNetworkACamera() {
        return mWifiManager.isConnectedToCamera();
    }

    @Override
    public boolean shouldMonitorWifiStrength() {
        // Wi-Fi strength is watched only on a camera's network, using the same check as
        // isCurrentNetworkACamera.
        return isCurrentNetworkACamera();
    }
}
