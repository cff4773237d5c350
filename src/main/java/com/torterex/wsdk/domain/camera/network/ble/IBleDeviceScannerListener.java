package com.torterex.wsdk.domain.camera.network.ble;

/**
 * Told about each device an IBleDeviceScanner finds that its filter accepts.
 */
public interface IBleDeviceScannerListener {

    void onDeviceFound(IBleScanResult scanResult);
}
