package com.torterex.wsdk.domain.camera.network.ble;

/**
 * Scans for BLE devices.
 */
public interface IBleDeviceScanner {
    /**
     * No-op scanner: startScan never calls the listener, so no results ever arrive.
     */
    IBleDeviceScanner EMPTY = new IBleDeviceScanner() {
        @Override
        public void startScan(IBleDeviceScannerListener listener) {
            // do nothing
        }

        @Override
        public void stopScan() {
            // do nothing
        }
    };

    /**
     * Start scanning for bluetooth devices
     *
     * @param listener callback
     */
    void startScan(IBleDeviceScannerListener listener);

    /**
     * Stop scanning for bluetooth devices.
     */
    void stopScan();
}
