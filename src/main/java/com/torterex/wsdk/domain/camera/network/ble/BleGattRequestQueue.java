package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;

/**
 * Runs a BleDevice's GATT requests one at a time (Android allows one outstanding GATT operation
 * per connection). Requests are refused while the queue is not started, and finish() ends the
 * running one.
 */
class BleGattRequestQueue {

    private final Object mRunLock = new Object();
    private volatile boolean mStarted;
    private volatile BleGattRequest mCurrentRequest;

    /** Called once the connection is ready. */
    void start() {
        mStarted = true;
    }

    /** Called when the connection is closed. */
    void finish() {
        mStarted = false;
        BleGattRequest current = mCurrentRequest;
        if (current != null) {
            current.fail(-903, "connection closed");
        }
    }

    /**
     * Blocks until the request is done; the request hears the device's GATT events meanwhile.
     */
    BleGattResult executeRequestAndWait(BleGattRequest request, BluetoothGatt gatt,
                                        IBleDeviceCharacteristicObservable device) {
        synchronized (mRunLock) {
            if (!mStarted) {
                return new BleGattResult.Builder<>().setError(-901,
                        request.mDebugTag + ": request queue not started").build();
            }
            mCurrentRequest = request;
            device.addCharacteristicListener(request);
            try {
                return request.execute(gatt);
            } finally {
                device.removeCharacteristicListener(request);
                mCurrentRequest = null;
            }
        }
    }
}
