/*
 * Wraps one LeDeviceScanner per create() call in a discoverer. The discoverer collects accepted
 * scan results by device address and hands the whole list to the discovery listener after each
 * find. stopDiscovery stops the scanner and empties the collection, so the next startDiscovery
 * reports only devices found again.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.content.Context;

import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscovererFactory;
import com.torterex.wsdk.domain.camera.discover.contract.IDiscoveryListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes the BLE discoverer: it reports every camera the filter accepts, one entry per device
 * address, the list growing as the scan finds more.
 */
public class BleDeviceScannerFactory implements IDeviceDiscovererFactory {

    private final IBleDeviceFilter mFilter;

    public BleDeviceScannerFactory(IBleDeviceFilter filter) {
        mFilter = filter;
    }

    @Override
    public IDeviceDiscoverer create(Context context, final GpCameraDiscoverer gpCameraDiscoverer) {
        // There is one scanner per discoverer; a second startDiscovery goes to the same scanner,
        // whose startScan stops the previous scan first.
        final IBleDeviceScanner scanner = new BleDeviceScannerHelper.LeDeviceScanner(context, mFilter);
        return new IDeviceDiscoverer() {
            // Keyed by address: a device seen again replaces its entry but keeps its first-seen
            // position, so the list stays in order of discovery.
            private final Map<String, IBleScanResult> mResults = new LinkedHashMap<>();

            @Override
            public void startDiscovery(final IDiscoveryListener listener) {
                scanner.startScan(new IBleDeviceScannerListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onDeviceFound(IBleScanResult scanResult) {
                        List<IBleScanResult> results;
                        synchronized (mResults) {
                            mResults.put(scanResult.getAddress(), scanResult);
                            // The copy is taken under the lock and the listener is called outside
                            // it, so it gets a snapshot that later finds or a stop do not change.
                            results = new ArrayList<>(mResults.values());
                        }
                        listener.onDiscoveredRecordsChanged(gpCameraDiscoverer, results);
                    }
                });
            }

            @Override
            public void stopDiscovery() {
                scanner.stopScan();
                synchronized (mResults) {
                    mResults.clear();
                }
            }
        };
    }
}
