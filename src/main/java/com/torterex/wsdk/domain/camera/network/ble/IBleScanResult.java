package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Represents a scan result from the camera
 */
public interface IBleScanResult {
    /**
     * Null-object result: every getter returns null and the signal strength is 0. Code that reads
     * fields of getGpScanData must handle null.
     */
    public static final IBleScanResult EMPTY = new IBleScanResult() {
        @Override
        public String getName() {
            return null;
        }

        @Override
        public String getAddress() {
            return null;
        }

        @Override
        public int getSignalStrength() {
            return 0;
        }

        @Override
        public BluetoothDevice getBluetoothDevice() {
            return null;
        }

        @Override
        public BleCameraScanData getGpScanData() {
            return null;
        }
    };

    /**
     * @return the name of the bluetooth device
     */
    String getName();

    /**
     * @return the bluetooth MAC address
     */
    String getAddress();

    /**
     * @return the signal strength
     */
    int getSignalStrength();

    /**
     * @return Android {@link BluetoothDevice}
     */
    BluetoothDevice getBluetoothDevice();

    /**
     * @return the GoPro ble scan data
     */
    BleCameraScanData getGpScanData();

}
