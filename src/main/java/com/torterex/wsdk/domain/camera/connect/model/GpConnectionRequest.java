/*
 * Gathers what is known about one camera and turns it into a list of IConnectable candidates for
 * connecting, with at most one BLE entry and then one Wi-Fi entry. refreshConnectables rebuilds
 * the list in the constructor and again after setWifi. For each transport it first tries explicit
 * data (the BLE device field, or the Wi-Fi configuration passed to setWifi) and falls back to
 * extras stored in the scan record. Connection settings default to ConnectionSettings.DEFAULT and
 * are handed to every candidate.
 */
package com.torterex.wsdk.domain.camera.connect.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.ConnectionSettings;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20DeviceFactory;
import com.torterex.wsdk.domain.camera.network.wifi.ApScanResult;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.util.ArrayList;
import java.util.EnumSet;

public class GpConnectionRequest {
    private static final String TAG = GpConnectionRequest.class.getSimpleName();
    private final Context mContext;
    private final EnumSet<GpNetworkType> mNetworkTypes;
    private final GpScanRecord mScanRecord;

    /**
     * Starts as an empty array rather than null, and getDefaultNetworkPriorityOrder returns it as
     * is.
     */
    private GpNetworkType[] mNetworkPriorityOrder = new GpNetworkType[0];
    /**
     * Final and returned directly by getConnectables, so a caller's reference sees each refresh,
     * because the list is cleared and refilled rather than replaced.
     */
    private final ArrayList<IConnectable> mConnectables;

    // Optional Connection Settings
    private ConnectionSettings mConnectionSettings;

    // BLE
    private BluetoothDevice mDevice;
    private boolean mIsBlePairing;


    // WIFI
    private GpWifiNetworkConfiguration mWifiNetworkConfiguration;
    private ICameraNetworkMonitor mWifiNetworkDetector;
    private boolean mConnectOnCurrentWifiNetwork;

    public GpConnectionRequest(Context context, EnumSet<GpNetworkType> networkTypes,
                               GpScanRecord scanRecord) {
        // Assigned before refreshConnectables runs, because every candidate built there receives
        // these settings.
        mConnectionSettings = ConnectionSettings.DEFAULT;
        mConnectables = new ArrayList<>();
        mContext = context;
        mNetworkTypes = networkTypes;
        mScanRecord = scanRecord;

        // No Wi-Fi configuration exists yet, so at this point a Wi-Fi candidate can only come from
        // the scan record.
        refreshConnectables();
    }

    public EnumSet<GpNetworkType> getNetworkTypes() {
        return mNetworkTypes;
    }

    /**
     * Replaces all three Wi-Fi inputs and rebuilds; a non-null configuration now wins over the
     * scan record for Wi-Fi. The detector used is this argument, not the one stored in the
     * configuration.
     */
    public void setWifi(GpWifiNetworkConfiguration configuration,
                        boolean connectOnCurrentWifiNetwork,
                        ICameraNetworkMonitor cameraNetworkDetector) {
        mWifiNetworkConfiguration = configuration;
        mConnectOnCurrentWifiNetwork = connectOnCurrentWifiNetwork;
        mWifiNetworkDetector = cameraNetworkDetector;
        refreshConnectables();
    }

    public GpNetworkType[] getDefaultNetworkPriorityOrder() {
        return mNetworkPriorityOrder;
    }

    public Iterable<? extends IConnectable> getConnectables() {
        return mConnectables;
    }

    /**
     * Builds into a local list and swaps it in only at the end, so an exception from a Wi-Fi
     * builder leaves the previous candidates in place.
     */
    private void refreshConnectables()
    {
        ArrayList<IConnectable> connectables = new ArrayList<>();

        {
            // mDevice is null unless set, in which case the BLE candidate comes from the scan
            // record instead.
            IConnectable connectable = createBleConnectable(mDevice, mIsBlePairing, mConnectionSettings);
            if (connectable == null) {
                connectable = createBleConnectable(mScanRecord, mConnectionSettings);
            }

            if (connectable != null) {
                connectables.add(connectable);
            }
        }

        {
            IConnectable connectable = createWifiConnectable(mWifiNetworkConfiguration, mConnectOnCurrentWifiNetwork,
                    mWifiNetworkDetector, mConnectionSettings);

            if (connectable == null) {
                connectable = createWifiConnectable(mScanRecord, mConnectionSettings);
            }

            if (connectable != null) {
                connectables.add(connectable);
            }
        }

        mConnectables.clear();
        mConnectables.addAll(connectables);
    }

    /**
     * Well-known Android behaviour: getDefaultAdapter returns null on devices without Bluetooth,
     * and getRemoteDevice throws on a malformed MAC. Catching Throwable turns any such failure
     * into a logged warning and no BLE candidate. The pairing flag defaults to true when the extra
     * is missing.
     */
    private IConnectable createBleConnectable(GpScanRecord scanRecord, ConnectionSettings settings)
    {
        IConnectable connectable = null;

        if (scanRecord != null && scanRecord.getTypes().contains(GpNetworkType.BLE))
        {
            try
            {
                BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mScanRecord.getExtra("extra_ble_mac_address"));
                boolean isPairing = mScanRecord.getBooleanExtra("extra_ble_is_pairing", true);
                connectable = createBleConnectable(btDevice, isPairing, settings);
            }
            catch (Throwable t)
            {
                Log.w(TAG, "createBleConnectable: error creating BLE connectable ", t);
            }
        }
        return connectable;
    }

    private IConnectable createBleConnectable(BluetoothDevice device, boolean isPairing, ConnectionSettings connectionSettings)
    {
        // Returns null for a null device; otherwise the configured factory itself is the
        // candidate, always with Wi-Fi setup enabled.
        return device == null?null:new Wireless20DeviceFactory(mContext)
                .setDevice(device)
                .setCameraIsInPairingMode(isPairing)
                .setSetupWifiConfig(true)
                .setConnectionSettings(connectionSettings);
    }

    /**
     * Builds a candidate from scan extras only; no IP address is set, and a missing RSSI extra
     * becomes 0.
     */
    private IConnectable createWifiConnectable(GpScanRecord scanRecord, ConnectionSettings settings)
    {
        IConnectable connectable = null;

        if (scanRecord != null && scanRecord.getTypes().contains(GpNetworkType.WIFI)) {
            connectable = new ApScanResult.Builder(mContext)
                    .setMacAddress(scanRecord.getExtra("extra_wifi_mac_address"))
                    .setSsid(scanRecord.getExtra("extra_wifi_ssid"))
                    .setRssi(scanRecord.getIntExtra("extra_wifi_rssi", 0))
                    .build();
        }

        return connectable;
    }

    /**
     * Used when setWifi supplied a configuration; unlike the scan-record path it sets the
     * configuration's IP address, its disconnection monitor and the current-network flag.
     */
    private IConnectable createWifiConnectable(GpWifiNetworkConfiguration wifiNetworkConfiguration,
                                               boolean connectOnCurrentWifiNetwork, ICameraNetworkMonitor cameraNetworkDetector,
                                               ConnectionSettings connectionSettings)
    {

        IConnectable connectable = null;

        if (wifiNetworkConfiguration != null)
        {
            connectable = new ApScanResult.Builder(mContext)
                    .setIpAddress(wifiNetworkConfiguration.getIpAddress())
                    .setMacAddress(wifiNetworkConfiguration.getMacAddress())
                    .setSsid(wifiNetworkConfiguration.getSsid())
                    .setDisconnectionMonitor(wifiNetworkConfiguration.getDisconnectionMonitor())
                    .setCameraNetworkDetector(cameraNetworkDetector)
                    .setConnectOnCurrentNetwork(connectOnCurrentWifiNetwork).build();
        }

        return connectable;
    }
}
