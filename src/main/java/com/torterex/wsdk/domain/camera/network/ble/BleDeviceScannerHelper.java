/*
 * Runs Android LE scans restricted to the filter's service UUIDs and passes each result the filter
 * accepts to a listener. LeDeviceScanner does the scanning and can be restarted, each start
 * replacing the previous callback. scanForDevice builds on it to block until the first accepted
 * device or a timeout, then stops the scan in every case.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Scans for BLE cameras.
 */
@TargetApi(21)
class BleDeviceScannerHelper {

    private static final String TAG = BleDeviceScannerHelper.class.getSimpleName();

    /**
     * Scans until the filter accepts a device or the time is up.
     *
     * @return the device found, or IBleScanResult.EMPTY
     */
    IBleScanResult scanForDevice(Context context, IBleDeviceFilter filter, int timeoutMs) {
        // The latch is released by the first accepted device only; the atomic compare keeps that
        // first result even if the scan reports more before it is stopped.
        final CountDownLatch found = new CountDownLatch(1);
        final AtomicReference<IBleScanResult> result = new AtomicReference<>(IBleScanResult.EMPTY);
        IBleDeviceScanner scanner = new LeDeviceScanner(context, filter);
        scanner.startScan(new IBleDeviceScannerListener() {
            @Override
            public void onDeviceFound(IBleScanResult scanResult) {
                if (result.compareAndSet(IBleScanResult.EMPTY, scanResult)) {
                    found.countDown();
                }
            }
        });
        try {
            // A timeout is not checked here, because the result is still EMPTY then. If Bluetooth
            // is off, startScan returns without scanning, and this waits the whole timeout before
            // returning EMPTY.
            found.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the method still returns whatever was found by then,
            // possibly EMPTY.
            Thread.currentThread().interrupt();
        } finally {
            scanner.stopScan();
        }
        return result.get();
    }

    /**
     * Scans with Android's BluetoothLeScanner for devices advertising the filter's services, and
     * reports those the filter accepts.
     */
    static class LeDeviceScanner implements IBleDeviceScanner {
        private final Context mContext;
        private final IBleDeviceFilter mFilter;
        private BluetoothLeScanner mScanner;
        private ScanCallback mCallback;

        LeDeviceScanner(Context context, IBleDeviceFilter filter) {
            // Only the application context is kept, and it is passed to each BleScanResult.
            mContext = context.getApplicationContext();
            mFilter = filter;
        }

        @Override
        public synchronized void startScan(final IBleDeviceScannerListener listener) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // With no adapter, Bluetooth off or no LE scanner, nothing is started and the listener
            // is never called.
            if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
                Log.w(TAG, "startScan: Bluetooth is off or missing");
                return;
            }
            // Stops any scan this instance already runs, so only one callback is registered at a
            // time.
            stopScan();
            List<ScanFilter> filters = new ArrayList<>();
            // One ScanFilter is made per supported service UUID; a device matching any of them is
            // reported by the system and then checked by the filter's accept.
            for (UUID uuid : mFilter.getSupportedServiceUUIDs()) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
            mCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    report(result);
                }

                // Batched results go through the same filter check one by one.
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    for (ScanResult result : results) {
                        report(result);
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // A failed scan is only logged and the listener hears nothing, so
                    // scanForDevice ends by timeout.
                    Log.w(TAG, "scan failed: " + errorCode);
                }

                private void report(ScanResult result) {
                    BleScanResult scanResult = new BleScanResult(mContext, result);
                    if (mFilter.accept(scanResult)) {
                        listener.onDeviceFound(scanResult);
                    }
                }
            };
            mScanner = adapter.getBluetoothLeScanner();
            mScanner.startScan(filters, new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mCallback);
        }

        @Override
        public synchronized void stopScan() {
            if (mScanner != null && mCallback != null) {
                try {
                    // BluetoothLeScanner.stopScan throws IllegalStateException when the adapter is
                    // off; catching it lets the fields below still be cleared.
                    mScanner.stopScan(mCallback);
                } catch (IllegalStateException e) {
                    Log.w(TAG, "stopScan: Bluetooth turned off");
                }
            }
            // The fields are cleared in every case, so a second stopScan does nothing.
            mScanner = null;
            mCallback = null;
        }
    }
}
