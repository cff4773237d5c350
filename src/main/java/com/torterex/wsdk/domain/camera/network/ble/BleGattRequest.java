package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One GATT operation run by the BleGattRequestQueue: start() issues it, and the GATT events the
 * request listens to complete it. A request is run once.
 */
public abstract class BleGattRequest extends BleDeviceCharacteristicListenerBase {

    private static final String TAG = BleGattRequest.class.getSimpleName();
    private static final AtomicInteger sNextRequestId = new AtomicInteger(1);

    final String mDebugTag;
    private final String mRequestType;
    private final int mRequestId;
    private final int mTimeoutMs;
    private final CountDownLatch mDone = new CountDownLatch(1);
    private final AtomicReference<BleGattResult> mResult = new AtomicReference<>();

    protected BleGattRequest(String requestType, int timeoutMs) {
        mRequestType = requestType;
        mRequestId = sNextRequestId.getAndIncrement();
        mTimeoutMs = timeoutMs;
        mDebugTag = requestType + ":" + mRequestId;
    }

    public String getRequestType() {
        return mRequestType;
    }

    public int getRequestId() {
        return mRequestId;
    }

    /**
     * Issues the GATT operation.
     *
     * @return false if it could not be issued
     */
    protected abstract boolean start(BluetoothGatt gatt);

    /** Ends the request; later results are ignored. */
    protected final void complete(BleGattResult result) {
        if (mResult.compareAndSet(null, result)) {
            mDone.countDown();
        }
    }

    protected final void fail(int errorCode, String errorMessage) {
        complete(new BleGattResult.Builder<>().setError(errorCode, mDebugTag + ": " + errorMessage).build());
    }

    /**
     * Issues the operation and waits until it completes or times out.
     */
    BleGattResult execute(BluetoothGatt gatt) {
        if (gatt == null || !start(gatt)) {
            fail(-904, "unable to start the GATT operation");
        }
        try {
            if (!mDone.await(mTimeoutMs, TimeUnit.MILLISECONDS)) {
                fail(-504, "timeout after " + mTimeoutMs + " ms");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            fail(-505, "interrupted");
        }
        BleGattResult result = mResult.get();
        if (!result.isSuccess()) {
            Log.w(TAG, result.getErrorMessage());
        }
        return result;
    }
}
