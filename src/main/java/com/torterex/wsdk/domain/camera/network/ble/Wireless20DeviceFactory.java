/*
 * Gathers BLE connection options through chained setters, then builds a Wireless20Device and
 * connects it on behalf of the generic IConnectable flow. The target is either a concrete
 * BluetoothDevice or a scan filter that matches the camera by its Wi-Fi MAC suffix. create prefers
 * the device whenever one is set. connect builds a new device on every call and passes it the
 * pairing-mode flag.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.connect.ConnectionSettings;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Creates a {@link Wireless20Device} based on the properties in
 * it's state
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class Wireless20DeviceFactory implements IConnectable {

    /**
     * Limits scanning to a single control service UUID and accepts results whose advertised
     * partial Wi-Fi MAC equals the suffix computed from the full address.
     */
    private static class BleScanFilterWifiMacAddress implements IBleDeviceFilter {
        private final String mPartialWifiMacAddress;

        @Override
        public List<UUID> getSupportedServiceUUIDs() {
            return mSupportedServiceUuids;
        }

        private final List<UUID> mSupportedServiceUuids;

        public BleScanFilterWifiMacAddress(String wifiMacAddress) {
            mPartialWifiMacAddress = getPartialWifiMacAddress(wifiMacAddress);
            mSupportedServiceUuids = new ArrayList<>(1);
            mSupportedServiceUuids.add(BleConstants.BleServices.GoProCP.getUuid());
        }

        @Override
        public boolean accept(IBleScanResult result) {
            // String equality is case-sensitive and the stored suffix is uppercase, so the
            // advertised value only matches when it is uppercase too.
            return (mPartialWifiMacAddress.equals(result.getGpScanData().CameraPartialWifiMacAddress));
        }

        /**
         * For example, "AA:BB:CC:DD:EE:FF" loses its colons to become "AABBCCDDEEFF", and
         * substring(4) gives "CCDDEEFF". The length check applies to the input before the colons
         * are removed. A null input, or one of four characters or fewer, skips the stripping.
         */
        private String getPartialWifiMacAddress(String WifiMacAddress) {
            // address without colons, first 4 hex digits dropped

            String partialPerMacSpec = "";
            if (WifiMacAddress != null && WifiMacAddress.length() > 4) {
                String fullWifiMacAddress = WifiMacAddress.replace(":", "");
                partialPerMacSpec = fullWifiMacAddress.substring(4).toUpperCase(Locale.US);
            }

            return partialPerMacSpec;
        }
    }

    private IBleDeviceFilter mIBleDeviceFilter;
    private BluetoothDevice mDevice;
    private Wireless20Device mWireless20Device;

    /**
     * By default the device connects in pairing mode and sets up its Wi-Fi configuration.
     */
    private boolean mIsInPairingMode = true;
    private boolean mSetupWifiConfig = true;
    /**
     * A default is built up front so that create works without any settings being set.
     */
    private BleConnectionSettings mConnectionSettings = BleConnectionSettings.Builder.createDefault().build();
    private IDisconnectionMonitor mDisconnectionMonitor;
    private final Context mContext;

    public Wireless20DeviceFactory(Context context) {
        mContext = context;
    }

    /**
     * Required when connecting by an actual bluetooth device instead of a filter that finds the bluetooth device. Note that {@link #setCameraWifiMacAddress(String)}
     * will be ignored.
     *
     * @param device the bluetooth device to connect to
     * @return this factory
     */
    public Wireless20DeviceFactory setDevice(BluetoothDevice device) {
        mDevice = device;
        // Clearing the filter makes the device the only target. setCameraWifiMacAddress does not
        // clear mDevice, so a device set earlier still wins.
        mIBleDeviceFilter = null;
        return this;
    }

    public Wireless20DeviceFactory setConnectionSettings(ConnectionSettings connectionSettings) {
        // Uses the BLE part of the general settings. If that part is null, the overload below
        // replaces it with defaults.
        setConnectionSettings(toBleConnectionSettings(connectionSettings));
        return this;
    }

    public Wireless20DeviceFactory setConnectionSettings(BleConnectionSettings connectionSettings) {
        // A null argument resets the settings to a fresh default rather than keeping the previous
        // value.
        mConnectionSettings = connectionSettings != null ? connectionSettings : BleConnectionSettings.Builder.createDefault().build();
        return this;
    }

    /**
     * The wifi mac address is the full camera wifi mac address.
     */
    public Wireless20DeviceFactory setCameraWifiMacAddress(String cameraWifiMacAddress) {
        // Replaces any earlier filter. It is used only while no BluetoothDevice is set.
        mIBleDeviceFilter = new BleScanFilterWifiMacAddress(cameraWifiMacAddress);
        return this;
    }

    /**
     * Sets whether the camera is in pairing mode or not.
     *
     * @param isInPairingMode true if camera is to be put in pairing mode
     */
    public Wireless20DeviceFactory setCameraIsInPairingMode(boolean isInPairingMode) {
        mIsInPairingMode = isInPairingMode;
        return this;
    }

    public Wireless20DeviceFactory setSetupWifiConfig(boolean setupWifiConfig) {
        mSetupWifiConfig = setupWifiConfig;
        return this;
    }

    public Wireless20DeviceFactory setDisconnectionMonitor(IDisconnectionMonitor disconnectionMonitor) {
        mDisconnectionMonitor = disconnectionMonitor;
        return this;
    }

    @Override
    public GpNetworkType getNetworkType() {
        return GpNetworkType.BLE;
    }

    @Override
    public ConnectionResult connect(IConnectionListener listener) throws InterruptedException {
        // A new device is built on every connect, and the reference kept here points to the most
        // recent one.
        mWireless20Device = create();
        return mWireless20Device.connect(mIsInPairingMode, listener);
    }

    public Wireless20Device create() {
        // Without a device, the filter branch is taken even when no filter has been set, in which
        // case it passes null.
        return (mDevice != null)
                ? new Wireless20Device(mContext, mDevice, mSetupWifiConfig, mDisconnectionMonitor, mConnectionSettings)
                : new Wireless20Device(mContext, mIBleDeviceFilter, mSetupWifiConfig, mDisconnectionMonitor, mConnectionSettings);
    }

    private BleConnectionSettings toBleConnectionSettings(ConnectionSettings settings) {
        // A null BleConnectionSettings ends up as defaults through the BleConnectionSettings
        // overload.
        return settings.BleConnectionSettings;
    }
}
