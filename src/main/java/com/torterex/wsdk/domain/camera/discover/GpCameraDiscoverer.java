/*
 * Runs one discoverer per network type and turns their raw results into a single merged list of
 * GpScanRecord objects for one listener. The constructor builds a WIFI and a BLE discoverer from
 * factories, and startDiscovery starts only the types that were requested, each reporting to a
 * static per-type listener. Every report replaces that type's cached results wholesale and
 * triggers notifyDataChanged. That method rebuilds the merged list from both caches, AP results
 * first and then BLE, letting ScanRecordMergeProcessor decide which new record folds into an
 * earlier one. The listener therefore always receives a freshly built list, never an incremental
 * change.
 */
package com.torterex.wsdk.domain.camera.discover;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscovererFactory;
import com.torterex.wsdk.domain.camera.discover.contract.IDiscoveryListener;
import com.torterex.wsdk.domain.camera.network.ble.BleCameraScanData;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants;
import com.torterex.wsdk.domain.camera.network.ble.BleDeviceScannerFactory;
import com.torterex.wsdk.domain.camera.network.ble.IBleDeviceFilter;
import com.torterex.wsdk.domain.camera.network.ble.IBleScanResult;
import com.torterex.wsdk.domain.camera.network.wifi.ApScanDiscoverer;
import com.torterex.wsdk.domain.camera.network.wifi.ApScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GpCameraDiscoverer
{
    public static final String TAG = GpCameraDiscoverer.class.getSimpleName();

    private final Context mContext;

    /**
     * Shared by every instance created through the public constructor; the package constructor
     * copies its entries rather than keeping this map.
     */
    private static final Map<GpNetworkType, IDeviceDiscovererFactory> DEFAULT_DISCOVERY_FACTORIES = new ArrayMap<>();

    /**
     * Runs before any instance exists and only calls the two static factory builders; it doesn't
     * touch the static listeners declared later in the class.
     */
    static
    {
        DEFAULT_DISCOVERY_FACTORIES.put(GpNetworkType.WIFI, createDefaultApDeviceScannerFactory());
        DEFAULT_DISCOVERY_FACTORIES.put(GpNetworkType.BLE, createDefaultBleDeviceScannerFactory());
    }

    private final IDiscoveryListener<GpScanRecord> mDiscoveryListener;
    private final EnumSet<GpNetworkType> mNetworkTypes;

    /**
     * Latest complete AP result list, replaced in full on each report rather than appended to.
     */
    private final List<ApScanResult> mApScanResults = new ArrayList<>();
    /**
     * Latest complete BLE result list, replaced in full on each report rather than appended to.
     */
    private final List<IBleScanResult> mBleScanResults = new ArrayList<>();
    private final Map<GpNetworkType, IDeviceDiscovererFactory> mDiscoveryFactories = new ArrayMap<>();
    /**
     * After construction this always holds both a BLE and a WIFI entry, even for a type that
     * wasn't requested or has no factory.
     */
    private final Map<GpNetworkType, IDeviceDiscoverer> mDiscoverers = new ArrayMap<>();
    /**
     * Raw-typed because it holds listeners for two element types, ApScanResult and IBleScanResult,
     * in one map.
     */
    private final Map<GpNetworkType, IDiscoveryListener> mListeners = new ArrayMap<>();
    private ScanRecordMergeProcessor mScanRecordProcessor;

    /**
     * A GPCameraDiscoverer can be used to fetch discovery information from cameras that advertise supported
     * networkTypes.
     *
     * @param context      The context
     * @param networkTypes The network types to use during device discovery
     * @param listener     The discovery listener that will be notified when the set of discovered devices changes
     */
    public GpCameraDiscoverer(final Context context, final EnumSet<GpNetworkType> networkTypes, IDiscoveryListener<GpScanRecord> listener)
    {
        this(context, networkTypes, listener, DEFAULT_DISCOVERY_FACTORIES);
    }

    /**
     * The same as the preceding constructor, with the ability to specify custom discovery factories
     *
     * @param context             The context
     * @param networkTypes        The network types to use when trying to discover devices
     * @param listener            The discovery listener that will be notified when the set of discovered devices changes
     * @param discoveryFactories  The discovery factories to use when discovering specialized devices
     */
    GpCameraDiscoverer(final Context context,
                       final EnumSet<GpNetworkType> networkTypes,
                       IDiscoveryListener<GpScanRecord> listener,
                       final Map<GpNetworkType, IDeviceDiscovererFactory> discoveryFactories)
    {
        mContext = context;
        mDiscoveryListener = listener;
        mNetworkTypes = networkTypes;

        // Every instance registers the same static listener objects; they keep no state and write
        // only into the GpCameraDiscoverer passed to each callback.
        mListeners.put(GpNetworkType.BLE, mBleScanResultListener);
        mListeners.put(GpNetworkType.WIFI, mApScanResultListener);

        // putAll copies the entries, so later changes to the caller's map don't affect this
        // instance. It must run before createDiscoverer, which reads mDiscoveryFactories.
        mDiscoveryFactories.putAll(discoveryFactories);
        mDiscoverers.put(GpNetworkType.BLE, createDiscoverer(GpNetworkType.BLE));
        mDiscoverers.put(GpNetworkType.WIFI, createDiscoverer(GpNetworkType.WIFI));
        mScanRecordProcessor = new ScanRecordMergeProcessor();

        Log.v(TAG, "discoverer " + hashCode() + " created with network types: " + Arrays.toString(mNetworkTypes.toArray()));
    }

    /**
     * Start listening for camera discoverers with the network types specified in the constructor
     */
    public void startDiscovery()
    {
        // Only requested types start. Each discoverer gets the listener for its own type, so its
        // results land in the matching cache.
        for (GpNetworkType gpNetworkType : mNetworkTypes)
        {
            IDeviceDiscoverer discoverer = mDiscoverers.get(gpNetworkType);
            discoverer.startDiscovery(mListeners.get(gpNetworkType));
        }
    }

    /**
     * Stop discovery of cameras on all network types.
     */
    public void stopDiscovery()
    {
        // Iterates both created discoverers, including any that startDiscovery never started.
        for (IDeviceDiscoverer discoverer : mDiscoverers.values())
        {
            discoverer.stopDiscovery();
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyDataChanged()
    {
        // Built from scratch on every change with new GpScanRecord objects, so merges from earlier
        // notifications are not carried over.
        ArrayList<GpScanRecord> scanRecords = new ArrayList<>();
        // Order matters: AP records enter the list first, so a later BLE record that merges into a
        // WiFi record leaves the WiFi record's name in place.
        addApResults(mApScanResults, scanRecords);
        addBleResults(mBleScanResults, scanRecords);

        mDiscoveryListener.onDiscoveredRecordsChanged(this, scanRecords);
    }

    private IDeviceDiscoverer createDiscoverer(GpNetworkType type)
    {
        // Falls back to IDeviceDiscoverer.EMPTY when no factory is registered, e.g. a custom
        // factory map holding only WIFI gives BLE the empty discoverer.
        return mDiscoveryFactories.containsKey(type) ? mDiscoveryFactories.get(type).create(mContext, this) : IDeviceDiscoverer.EMPTY;
    }

    private void addApResults(final List<ApScanResult> src, final List<GpScanRecord> scanRecords)
    {
        for (ApScanResult apScan : src)
        {
            final String wifiMacAddress = apScan.getMacAddress();
            final GpScanRecord newScanRecord = createWifiScanRecord(wifiMacAddress, apScan.getSsid(), apScan.getSignalLevel(), apScan.getRssi());
            GpScanRecord mergedScanRecord = null;

            // First match wins: the new record merges into the earliest compatible record and the
            // search stops; with no match it is appended as its own record.
            for (GpScanRecord existingScanRecord : scanRecords)
            {
                if(mScanRecordProcessor.canMergeScanRecord(GpNetworkType.WIFI, newScanRecord, existingScanRecord))
                {
                    // mergeWith adds the new record's network types and copies all its extras,
                    // overwriting keys the existing record already has. During the AP pass the
                    // list holds only records from earlier AP results in this same call, so the
                    // later result's SSID becomes the name.
                    existingScanRecord.mergeWith(newScanRecord);
                    mergedScanRecord = existingScanRecord;
                    // Wifi Name should have precedence over ble name
                    mergedScanRecord.replaceNameWith(newScanRecord);
                    break;
                }
            }

            if (mergedScanRecord == null)
            {
                scanRecords.add(newScanRecord);
            }
        }
    }

    private void addBleResults(final List<IBleScanResult> src, final List<GpScanRecord> scanRecords)
    {
        for (IBleScanResult bleScan : src)
        {
            BleCameraScanData gpScanData = bleScan.getGpScanData();
            final GpScanRecord newScanRecord = createBleScanRecord(bleScan.getAddress(), bleScan.getName(),
                                                                   bleScan.getSignalStrength(), gpScanData);

            GpScanRecord mergedScanRecord = null;

            for (GpScanRecord existingScanRecord : scanRecords)
            {
                // Unlike the AP path, the existing record's display name is kept here.
                if (mScanRecordProcessor.canMergeScanRecord(GpNetworkType.BLE, newScanRecord, existingScanRecord))
                {
                    existingScanRecord.mergeWith(newScanRecord);
                    mergedScanRecord = existingScanRecord;
                    break;
                }
            }

            if (mergedScanRecord == null)
            {
                scanRecords.add(newScanRecord);
            }
        }
    }

    /**
     * The key is the BLE MAC address, while a WiFi record for the same camera has a different key
     * and can only be joined to it through the merge processor.
     */
    static GpScanRecord createBleScanRecord(final String bleMacAddress,
                                            final String displayName,
                                            final int signalStrength,
                                            final BleCameraScanData gpScanData)
    {
        final GpScanRecord scanRecord = new GpScanRecord(bleMacAddress, displayName, GpNetworkType.BLE);
        scanRecord.putExtra(GpScanRecord.BLE_SIGNAL_STRENGTH_EXTRA, signalStrength);
        scanRecord.putExtra(GpScanRecord.BLE_MAC_ADDRESS_EXTRA, bleMacAddress);
        // gpScanData is dereferenced without a check, so a null value throws NullPointerException.
        scanRecord.putExtra(GpScanRecord.BLE_CAMERA_MODEL_ID_EXTRA, gpScanData.CameraModelId);
        // Stored under the same key as GENERIC_PARTIAL_WIFI_MAC_ADDRESS_EXTRA, which
        // BleWifiScanRecordMergeDetector reads first when matching BLE and WiFi records.
        scanRecord.putExtra(GpScanRecord.BLE_PARTIAL_WIFI_MAC_ADDRESS_EXTRA, gpScanData.CameraPartialWifiMacAddress);
        scanRecord.putExtra(GpScanRecord.PARTIAL_SERIAL_NUMBER_EXTRA, gpScanData.CameraPartialSerialNumber);
        scanRecord.putExtra(GpScanRecord.BLE_POWER_IS_ON_EXTRA, gpScanData.IsHostPowerOn);
        scanRecord.putExtra(GpScanRecord.BLE_IS_PAIRING_EXTRA, gpScanData.IsPairing);
        scanRecord.putExtra(GpScanRecord.BLE_IS_CENTRAL_ROLE_EXTRA, gpScanData.IsCentralRole);
        scanRecord.putExtra(GpScanRecord.BLE_SUPPORTS_CONTROL__EXTRA, gpScanData.SupportsCameraControl);
        scanRecord.putExtra(GpScanRecord.BLE_SUPPORTS_SENSOR_DATA_EXTRA, gpScanData.SupportsBleSensorData);
        scanRecord.putExtra(GpScanRecord.BLE_SUPPORTS_WIDEBAND_AUDIO_EXTRA, gpScanData.SupportsWidebandAudio);
        scanRecord.putExtra(GpScanRecord.BLE_IS_WIRELESS_20_CAMERA_EXTRA, gpScanData.IsWireless20Camera);
        // BLE_WIFI_IS_ON_EXTRA and WIFI_IS_ON_EXTRA name the same key. When this record merges
        // into a WiFi record, mergeWith's copy therefore replaces the WiFi record's true with this
        // value.
        scanRecord.putExtra(GpScanRecord.BLE_WIFI_IS_ON_EXTRA, gpScanData.IsWifiOn);
        scanRecord.putExtra(GpScanRecord.BLE_SUPPORTS_SOFT_TUBES_EXTRA, gpScanData.SupportsSoftTubes);
        scanRecord.putExtra(GpScanRecord.BLE_IS_NEW_MEDIA_AVAILABLE_EXTRA, gpScanData.IsNewMediaAvailable);
        return scanRecord;
    }

    /**
     * True only for model IDs 12 through 16; the BLE filter uses it to reject those models.
     */
    private static boolean isHawaiiCamera(int cameraModelId)
    {
        return cameraModelId == 12 ||
               cameraModelId == 13 ||
               cameraModelId == 14 ||
               cameraModelId == 15 ||
               cameraModelId == 16;
    }

    static GpScanRecord createWifiScanRecord(final String wifiMacAddress, final String ssid, final int signallevel, final int rssi)
    {
        // The key joins SSID and MAC with an underscore, e.g. SSID "Cam" and MAC m give "Cam_" +
        // m. A null SSID becomes the text "null" through string concatenation, so the key is never
        // null and the constructor's null check passes.
        final GpScanRecord scanRecord = new GpScanRecord(ssid + "_" + wifiMacAddress, ssid, GpNetworkType.WIFI);
        scanRecord.putExtra(GpScanRecord.WIFI_SSID_EXTRA, ssid);
        // Set to true for every AP result without reading anything from the scan.
        scanRecord.putExtra(GpScanRecord.WIFI_IS_ON_EXTRA, true);
        scanRecord.putExtra(GpScanRecord.WIFI_MAC_ADDRESS_EXTRA, wifiMacAddress);
        scanRecord.putExtra(GpScanRecord.WIFI_SIGNAL_LEVEL_EXTRA, signallevel);
        scanRecord.putExtra(GpScanRecord.WIFI_RSSI_EXTRA, rssi);
        return scanRecord;
    }

    private static IDeviceDiscovererFactory createDefaultApDeviceScannerFactory()
    {
        // Each create call returns a new ApScanDiscoverer bound to the given context and
        // GpCameraDiscoverer.
        return new IDeviceDiscovererFactory()
        {
            @Override
            public IDeviceDiscoverer create(final Context ctx, final GpCameraDiscoverer gpCameraDiscoverer)
            {
                return new ApScanDiscoverer(ctx, gpCameraDiscoverer);
            }
        };
    }

    private static IDeviceDiscovererFactory createDefaultBleDeviceScannerFactory()
    {
        // The filter works in two stages: a service UUID list that narrows the scan, then an
        // accept check on each result's parsed camera data.
        final IBleDeviceFilter deviceFilter = new IBleDeviceFilter()
        {
            @Override
            public List<UUID> getSupportedServiceUUIDs()
            {
                // The list holds one UUID, taken from BleConstants.BleServices.
                final ArrayList<UUID> uuidFilter = new ArrayList<UUID>();
                uuidFilter.add(BleConstants.BleServices.GoProCP.getUuid());
                return uuidFilter;
            }

            @Override
            public boolean accept(final IBleScanResult scanResult)
            {
                BleCameraScanData gpBleScanData = scanResult.getGpScanData();
                // Accepts only results whose data supports camera control and whose model ID lies
                // outside 12 to 16. For example, ID 14 with control support is rejected, while ID
                // 11 with control support is accepted.
                return gpBleScanData.SupportsCameraControl && !isHawaiiCamera(gpBleScanData.CameraModelId);
            }
        };

        return new BleDeviceScannerFactory(deviceFilter);
    }

    // Handles events in ApScanResult updates
    private static IDiscoveryListener<ApScanResult> mApScanResultListener = new IDiscoveryListener<ApScanResult>()
    {
        @Override
        public void onDiscoveredRecordsChanged(GpCameraDiscoverer gpCameraDiscoverer, List<ApScanResult> apScanResults)
        {
            // Clearing and then adding replaces the cache with the full latest list, so each
            // report has to carry every current AP result, not just new ones.
            gpCameraDiscoverer.mApScanResults.clear();
            gpCameraDiscoverer.mApScanResults.addAll(apScanResults);
            // Rebuilds from both caches, so the current BLE results are included even though only
            // AP data changed.
            gpCameraDiscoverer.notifyDataChanged();
        }
    };

  // Handles events in BleScanResult updates
  private static IDiscoveryListener<IBleScanResult> mBleScanResultListener = new IDiscoveryListener<IBleScanResult>()
  {
    @Override
    public void onDiscoveredRecordsChanged(GpCameraDiscoverer gpCameraDiscoverer, List<IBleScanResult> bleScanResults)
    {
      // Same replace-then-rebuild step as the AP listener, applied to the BLE cache.
      gpCameraDiscoverer.mBleScanResults.clear();
      gpCameraDiscoverer.mBleScanResults.addAll(bleScanResults);
      gpCameraDiscoverer.notifyDataChanged();
    }
  };
}
