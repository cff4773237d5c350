/*
 * Holds connection details fixed at construction. For each camera definition it builds a new
 * status updater: AsyncHttpStatusUpdater if the camera supports asynchronous Wi-Fi status,
 * GpControlHttpStatusUpdater otherwise. Both kinds share SingleConnectionHttpClient.Instance.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;

import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.SingleConnectionHttpClient;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;
import com.torterex.wsdk.domain.camera.status.IStatusUpdaterFactory;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

/**
 * Status over Wi-Fi for a gpControl camera: pushed through the notification socket when the
 * camera supports it, polled otherwise.
 */
class WifiStatusUpdaterFactory implements IStatusUpdaterFactory {

    private final Context mContext;
    private final String mSsid;
    private final String mIpAddress;
    private final IDisconnectionMonitor mDisconnectionMonitor;
    private final ICameraNetworkMonitor mCameraNetworkMonitor;
    /**
     * Captured once at construction and passed unchanged to every updater built later, so it
     * reflects the connection state when the factory was made.
     */
    private final boolean mIsConnected;

    WifiStatusUpdaterFactory(Context context, String ssid, String ipAddress, IDisconnectionMonitor disconnectionMonitor,
                             ICameraNetworkMonitor cameraNetworkMonitor, boolean isConnected) {
        mContext = context;
        mSsid = ssid;
        mIpAddress = ipAddress;
        mDisconnectionMonitor = disconnectionMonitor;
        mCameraNetworkMonitor = cameraNetworkMonitor;
        mIsConnected = isConnected;
    }

    @Override
    public IStatusUpdater createStatusUpdater(CameraDefinition cameraDefinition) {
        // Only the asynchronous updater receives the camera's IP address; the polling updater is
        // built without it.
        if (cameraDefinition.supportsWifiAsyncStatusUpdates()) {
            return new AsyncHttpStatusUpdater(mContext, mSsid, mIpAddress, mDisconnectionMonitor,
                    mCameraNetworkMonitor, SingleConnectionHttpClient.Instance, mIsConnected);
        }
        return new GpControlHttpStatusUpdater(mContext, mSsid, mDisconnectionMonitor,
                mCameraNetworkMonitor, SingleConnectionHttpClient.Instance, mIsConnected);
    }
}
