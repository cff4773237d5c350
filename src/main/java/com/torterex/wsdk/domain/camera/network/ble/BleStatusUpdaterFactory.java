package com.torterex.wsdk.domain.camera.network.ble;

import android.content.Context;

import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;
import com.torterex.wsdk.domain.camera.status.IStatusUpdaterFactory;

/**
 * Builds BLE status updaters from values fixed at construction. Each call returns a new
 * BleStatusUpdater with its own handler thread, while all of them share one Wireless20Device and
 * disconnection monitor.
 */
public class BleStatusUpdaterFactory implements IStatusUpdaterFactory {
    private final Context mContext;
    private final Wireless20Device mWireless20Device;
    private final IDisconnectionMonitor mDisconnectionMonitor;
    private final boolean mIsConnected;

    public BleStatusUpdaterFactory(Context ctx, Wireless20Device wireless20Device, IDisconnectionMonitor disconnectionMonitor, boolean isConnected) {
        mContext = ctx;
        mWireless20Device = wireless20Device;
        mDisconnectionMonitor = disconnectionMonitor;
        mIsConnected = isConnected;
    }

    @Override
    public IStatusUpdater createStatusUpdater(CameraDefinition cameraDefinition) {
        // The camera definition is not used; every updater gets the same constructor arguments,
        // including the connection flag captured when the factory was built.
        return new BleStatusUpdater(mContext, mWireless20Device, mDisconnectionMonitor, mIsConnected);

    }
}
