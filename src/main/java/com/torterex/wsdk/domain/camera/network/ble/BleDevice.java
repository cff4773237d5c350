package com.torterex.wsdk.domain.camera.network.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Bluetooth Low-Energy (LE) device implementation.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class BleDevice implements IBleDeviceCharacteristicObservable {

    // Static data
    public static final BleDevice EMPTY = new BleDevice();    // Empty object for comparison
    /**
     * The action name is built from the class name, so it cannot clash with other local
     * broadcasts. Receivers should register with createStateChangeIntentFilter().
     */
    public static final String ACTION_CONNECTION_STATE_CHANGED = BleDevice.class.getName() + ".CONNECTION_STATE_CHANGED";
    private static final String TAG = BleDevice.class.getSimpleName();

    private final Handler mExecutionHandler;    // Handler for the Execution Thread
    private final HandlerThread mExecutionThread;    // Execution Thread, or NULL if using another thread for execution
    private final BluetoothDevice mDevice;
    private final GattCallback mGattCallback;
    private final BleGattRequestQueue mRequestQueue;
    private final Context mContext;
    private final LocalBroadcastManager mLocalBroadcastManager;
    private final CopyOnWriteArrayList<IBleDeviceCharacteristicListener> mCharacteristicListeners;
    private final AtomicBoolean mConnectionChangeRequestPending;
    private final BluetoothManager mBluetoothManager;

    // Data
    private BluetoothGatt mBluetoothGatt;           // GATT connection
    private AtomicBoolean mDoNotReconnect = new AtomicBoolean(false);  // true if calling disconnect
    private final AtomicReference<Runnable> mPendingScheduledWork = new AtomicReference<>();
    private volatile boolean mIsConnectedAndReady;       // True when connected and GATT services discovered
    /**
     * Used both as the delay before a scheduled close and as the wait after a failed connect
     * attempt.
     */
    private final int mDisconnectTimeoutMs = BleConnectionSettings.DEFAULT.DisconnectTimeoutMs;
    private int mLastConnectionStateChangeEvent;
    private long mLastRequestTimeMs;
    private boolean mIsFinished;

    /**
     * Device private constructor for the EMPTY object
     */
    private BleDevice() {
        mContext = null;
        mLocalBroadcastManager = null;
        mExecutionThread = null;
        mExecutionHandler = null;
        mDevice = null;
        mGattCallback = null;
        mRequestQueue = null;
        mCharacteristicListeners = new CopyOnWriteArrayList<IBleDeviceCharacteristicListener>();
        mConnectionChangeRequestPending = new AtomicBoolean(false);
        mIsConnectedAndReady = false;
        mIsFinished = false;
        mBluetoothManager = null;
    }

    /**
     * Device constructor
     *
     * @param appContext application context object
     * @param device     Bluetooth device object
     * @param executionHandler Handler object to use as the execution thread, or null to create and use an exclusive separate thread.
     */
    BleDevice(Context appContext, BluetoothDevice device, Handler executionHandler) {
        mContext = appContext;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        if (executionHandler == null) {
            // Create a new thread
            mExecutionThread = new HandlerThread("BleDevice Execution Thread");
            // The thread must be started before getLooper() is called, because the handler binds
            // to that looper.
            mExecutionThread.start();
            mExecutionHandler = new Handler(mExecutionThread.getLooper());
        } else {
            // Use Provided thread
            mExecutionThread = null;
            mExecutionHandler = executionHandler;
        }
        mDevice = device;
        mBluetoothManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Must run after mExecutionHandler is assigned, because the callback keeps that handler to
        // post listener calls.
        mGattCallback = createGattCallback();
        mRequestQueue = new BleGattRequestQueue();
        mCharacteristicListeners = new CopyOnWriteArrayList<IBleDeviceCharacteristicListener>();
        mConnectionChangeRequestPending = new AtomicBoolean(false);
        mIsConnectedAndReady = false;
        mIsFinished = false;
    }

    /**
     * Device constructor, same as:  Device(appContext, device, null)
     *
     * @param appContext application context object
     * @param device     Bluetooth device object
     */
    public BleDevice(Context appContext, BluetoothDevice device) {
        this(appContext, device, null);
    }

    public static IntentFilter createStateChangeIntentFilter() {
        return new IntentFilter(ACTION_CONNECTION_STATE_CHANGED);
    }

    /**
     * Returns false when there is no GATT, no BluetoothManager, or the manager reports the GATT
     * profile as disconnected. Any other state, including connecting, counts as connected.
     */
    boolean checkBluetoothConnected() {
        BluetoothGatt gatt = getGatt();
        if ((gatt == null) || (mBluetoothManager == null)
                || (mBluetoothManager.getConnectionState(mDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_DISCONNECTED)) {
            Log.d(TAG, "finish(): gatt not connected!!!!!...Cleaning up immediately!!!");
            return false;
        }
        return true;
    }

    /**
     * Called by the upper application layer when it is finished with this device object, such that:  The service is left in a
     * consistent state.
     */
    public void finish() {
        // Setting the pending flag first makes canProcessRequest() reject new requests and
        // disconnect() return -503 from here on. The flag is cleared only by the scheduled close
        // work.
        mConnectionChangeRequestPending.set(true);
        mIsFinished = true;
        // Listener calls that were posted but have not run yet iterate the list when they run, so
        // after this they reach no one.
        mCharacteristicListeners.clear();
        if (!checkBluetoothConnected()) {
            Log.d(TAG, "finish(): gatt not connected!!!!!...Cleaning up immediately!!!");
            cleanup();
        } else {
            final BluetoothGatt gatt = getGatt();
            // Delay close.
            scheduleCleanup(gatt);
            disconnectGatt(gatt);
        }
    }

    /**
     * Internal cleanup
     */
    void cleanup() {
        Log.d(TAG, this + ": cleanup");
        // Only a thread this object created is quit. A handler passed in by the caller is left
        // running.
        if (mExecutionThread != null && mExecutionThread.isAlive()) {
            mExecutionThread.quit();
        }
    }

    /**
     * Invoked to add a characteristic listener.
     *
     * @param listener the characteristic listener to add
     */
    @Override
    public void addCharacteristicListener(IBleDeviceCharacteristicListener listener) {
        // The lock makes contains() and add() one step against other adders, so the same listener
        // is never added twice.
        synchronized (mCharacteristicListeners) {
            if (mCharacteristicListeners.contains(listener)) {
                Log.d(TAG, "addConnectionListener(): characteristic listener already exists: " + listener);
            } else {
                mCharacteristicListeners.add(listener);
            }
        }
    }

    /**
     * Invoked to remove a characteristic listener.
     *
     * @param listener the characteristic listener to remove
     */
    @Override
    public void removeCharacteristicListener(IBleDeviceCharacteristicListener listener) {
        mCharacteristicListeners.remove(listener);
    }

    /**
     * Retrieves the Bluetooth address for this device
     *
     * @return the device Bluetooth address
     */
    public String getBluetoothAddress() {
        return mDevice.getAddress();
    }

    /**
     * Check that a specific characteristic is available
     *
     * @param serviceUUID        the service UUID to check
     * @param characteristicUUID the characteristic UUID to check
     * @return true if the device has the characteristic, false otherwise
     */
    boolean hasCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        return !BleGattUtils.isNull(BleGattUtils.getServiceCharacteristic(mBluetoothGatt, serviceUUID, characteristicUUID));
    }

    /**
     * Indicates whether or not the device is currently connected
     *
     * @return true if the device is connected, false otherwise
     */
    public boolean isConnected() {
        return mIsConnectedAndReady;
    }

    /**
     * Connect to the remote device.
     * <p/>
     * This method blocks the currently executing thread until the device is ready, or the operation has timed out.
     *
     * @param connectTimeoutMs maximum amount of time to wait for the device to connect
     * @return BleConnectionStatus object containing the results of the Connect operation
     */
    public BleConnectionStatus connect(final int connectTimeoutMs) {
        // Make sure no connect/disconnect is pending
        BleConnectionStatus result = prepareConnect();
        if (result.isSuccess()) {
            // This call blocks on a latch while the connect is posted to mExecutionHandler. If it
            // is called on that handler's thread, the posted work cannot run until the wait ends,
            // so the call times out.
            result = connectOnce(connectTimeoutMs);
            if (result.isSuccess()) {
                sendConnectedEvent();
            }
            // Runs after both success and failure, but only when prepareConnect() took the pending
            // flag, so a refused connect never clears another caller's flag.
            finishConnect();
        }
        return result;
    }

    /**
     * Checks if we are able to connect.
     *
     * @return An error is returned if a connect or disconnect is pending or if the device is finished.
     */
    private BleConnectionStatus prepareConnect() {
        BleConnectionStatus ret;
        if (mIsFinished) {
            ret = BleConnectionStatus.Builder.createError(-903, "finish() already called on BleDevice");
        } else if (mDevice == null) {
            ret = BleConnectionStatus.Builder.createError(-902, "Remote device not found");
        } else {
            // compareAndSet makes connect, disconnect and finish mutually exclusive. Only one
            // caller can move the flag from false to true.
            boolean canConnect = mConnectionChangeRequestPending.compareAndSet(false, true);
            Log.d(TAG, "connect():" + this + " mDevice = " + mDevice + ", mConnectionChangeRequestPending= " + mConnectionChangeRequestPending);
            Log.d(TAG, "connect: canConnect= " + canConnect);
            Log.d(TAG, "connect(): thread=" + Thread.currentThread().getName() + " canConnect = " + canConnect);
            if (!canConnect) {
                ret = BleConnectionStatus.Builder.createError(-503, "Connect/Disconnect pending");
            } else {
                ret = BleConnectionStatus.SUCCESS;
            }
        }
        return ret;
    }

    /**
     * Attempt to connect to the device once.
     *
     * @param connectTimeoutMs how long to wait till this connect attempt is abandoned.
     * @return The status of the connection.
     */
    private BleConnectionStatus connectOnce(final int connectTimeoutMs) {
        final CountDownLatch connectLatch = new CountDownLatch(1);
        final BleConnectionStatus.Builder bleConnectionStateBuilder = new BleConnectionStatus.Builder();
        // Must be registered before connectGatt is posted. Otherwise the callback writes into
        // NULL_STATUS and counts down NULL_LATCH, and this waiter never sees the result.
        mGattCallback.prepareForConnect(bleConnectionStateBuilder, connectLatch);
        // This is the default result. If the latch expires before any callback sets success or an
        // error, build() reports -504.
        bleConnectionStateBuilder.setError(-504, "Timeout");
        // Issue connect request to the handler. The connect call will return immediately.
        postRequestToHandler(new Runnable() {
            @Override
            public void run() {
                // With autoConnect false, a direct connection attempt starts. The result arrives
                // later through mGattCallback.
                BluetoothGatt gatt = mDevice.connectGatt(mContext, false, mGattCallback);
                bleConnectionStateBuilder.setGatt(gatt);
                // The gatt callback works asynchronously to issue the connect request.
                // This needs to be done on the execution thread.
                if (gatt == null) {
                    Log.e(TAG, "connectOnce: unable to connect GATT");
                    bleConnectionStateBuilder.setError(-902, "Unable to start connect request");
                    // Release the waiter at once, so it does not sit out the full timeout when the
                    // connect could not even start.
                    connectLatch.countDown();
                }
            }
        });

        boolean success = false;
        long timeoutMs = connectTimeoutMs;
        try {
            // An interrupt leaves success false and is handled like a timeout. The result is
            // whatever the builder holds at this point.
            success = connectLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ie) {
            Log.e(TAG, "Interrupted while waiting for connection", ie);
        }
        if (!success) {
            // Connect timed out
            Log.w(TAG, "connectOnce(): connect timer expired");
        }

        BluetoothGatt gatt = bleConnectionStateBuilder.getGatt();
        BleConnectionStatus bleConnectionState = bleConnectionStateBuilder.build();
        if (bleConnectionState.isSuccess()) {
            // The GATT is published and the queue started only after services were discovered, so
            // isConnected() means connected and discovered.
            mBluetoothGatt = gatt;
            mIsConnectedAndReady = true;
            mRequestQueue.start();
        } else {
            mIsConnectedAndReady = false;
            // The connect error is what gets returned. The status produced by this disconnect is
            // discarded.
            disconnectAndWait(gatt, mDisconnectTimeoutMs);
        }

        return bleConnectionState;
    }

    private void finishConnect() {
        mConnectionChangeRequestPending.set(false);
    }

    /**
     * Disconnect from the remote device.
     *
     * @return BleConnectionStatus object indicating the status of the operation.
     */
    public BleConnectionStatus disconnect() {
        boolean canDisconnect = mConnectionChangeRequestPending.compareAndSet(false, true);
        Log.d(TAG, "disconnect():" + this + " calling thread=" + Thread.currentThread().getName() + " canDisconnect = " + canDisconnect);
        BleConnectionStatus ret;
        if (!canDisconnect) {
            ret = BleConnectionStatus.Builder.createError(-503, "Connect/Disconnect pending");
        } else if (!isGattAvailable()) {
            mConnectionChangeRequestPending.set(false);
            Log.d(TAG, "disconnect(): camera not connected");
            ret = BleConnectionStatus.Builder.createSuccess();
        } else {
            // Marks the coming disconnect as requested. The callback reads and clears the flag,
            // then reports it as DISCONNECT_REQUESTED.
            mDoNotReconnect.set(true);
            // No need to wait, cleanup in the background.
            final BluetoothGatt gatt = getGatt();
            // The pending flag stays set until the scheduled work closes the GATT, so no connect
            // can start while the old connection is closing.
            scheduleCloseGatt(gatt, true);
            disconnectGatt(gatt);
            ret = BleConnectionStatus.Builder.createSuccess();
        }
        return ret;
    }

    /**
     * Disconnect from the remote device.
     *
     * @param disconnectTimeoutMs How long to wait for the disconnect to complete before the connection is closed.
     *
     * @return BleConnectionStatus object indicating the status of the operation.
     */
    public BleConnectionStatus disconnect(int disconnectTimeoutMs) {
        BleConnectionStatus ret;
        // A zero or negative timeout falls back to the non-blocking disconnect().
        if (disconnectTimeoutMs <= 0) {
            ret = disconnect();
        } else {
            boolean canDisconnect = mConnectionChangeRequestPending.compareAndSet(false, true);
            Log.d(TAG, "disconnect(): calling thread=" + Thread.currentThread().getName() + " canDisconnect = " + canDisconnect);
            if (!canDisconnect) {
                ret = BleConnectionStatus.Builder.createError(-503, "Connect/Disconnect pending");
            } else if (!isGattAvailable()) {
                mConnectionChangeRequestPending.set(false);
                Log.w(TAG, "disconnect(): camera not connected");
                ret = BleConnectionStatus.Builder.createSuccess();
            } else {
                mDoNotReconnect.set(true);
                ret = disconnectAndWait(getGatt(), disconnectTimeoutMs);
                // The flag is cleared only after the wait has ended, whether it ended by callback
                // or by timeout.
                mConnectionChangeRequestPending.set(false);
            }
        }

        return ret;
    }

    /**
     * Function that disconnects gatt and waits till it is closed.
     *
     * @param gatt                The gatt object to close.
     * @param disconnectTimeoutMs How long to wait for the disconnect to complete before closing the connection.
     * @return BleConnectionStatus object indicating the status of the operation.
     */
    private BleConnectionStatus disconnectAndWait(final BluetoothGatt gatt, int disconnectTimeoutMs) {
        final CountDownLatch disconnectLatch = new CountDownLatch(1);
        final BleConnectionStatus.Builder bleConnectionStateBuilder = new BleConnectionStatus.Builder();
        mGattCallback.prepareForDisconnect(bleConnectionStateBuilder, disconnectLatch);

        disconnectGatt(gatt);

        boolean success = false;
        long timeoutMs = disconnectTimeoutMs;
        try {
            success = disconnectLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted while waiting for disconnect", e);
        }

        if (!success) {
            // Disconnect timed out
            Log.w(TAG, "disconnect(): disconnect timer expired");
            // On timeout the GATT is closed here, because no callback arrived to close it. The
            // returned status is whatever the callback had set, if anything.
            closeGatt(gatt);
        }

        return bleConnectionStateBuilder.build();
    }

    /**
     * Function that is called when gatt can be closed.
     *
     * @param gatt                      Gatt to close after a delay.
     * @param resetConnectionPendingState If true the connection pending state will be reset at the same time as the gatt connection is closed.
     */
    void scheduleCloseGatt(final BluetoothGatt gatt, final boolean resetConnectionPendingState) {
        Runnable closeGattWork = new Runnable() {
            @Override
            public void run() {
                closeGatt(gatt);
                if (resetConnectionPendingState) {
                    mConnectionChangeRequestPending.set(false);
                }
            }
        };

        // Allow canceling of the work by storing it.
        mPendingScheduledWork.set(closeGattWork);
        // Delay the close.
        mExecutionHandler.postDelayed(closeGattWork, mDisconnectTimeoutMs);
    }

    /**
     * Function that is called when gatt can be closed, and internals cleaned.
     *
     * @param gatt Gatt to close after a delay.
     */
    void scheduleCleanup(final BluetoothGatt gatt) {
        Runnable closeGattWork = new Runnable() {
            @Override
            public void run() {
                closeGatt(gatt);
                mConnectionChangeRequestPending.set(false);
                // Cleanup runs on the same handler, after BleConfig.getFinishDelayMs(). Quitting
                // the thread there drops any messages still queued on it.
                mExecutionHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cleanup();
                    }
                }, BleConfig.getFinishDelayMs());
            }
        };

        // Allow canceling of the work by storing it.
        mPendingScheduledWork.set(closeGattWork);
        // Delay the close.
        mExecutionHandler.postDelayed(closeGattWork, mDisconnectTimeoutMs);
    }

    /**
     * Cancel parts of closing gatt.
     *
     * @return Future work to close gatt, or null if there is no work pending.
     */
    Runnable cancelScheduledCloseGatt() {
        // getAndSet(null) hands the work to at most one caller. The caller then runs it directly
        // instead of waiting for the delay.
        Runnable closeGattWork = mPendingScheduledWork.getAndSet(null);
        if (closeGattWork != null) {
            mExecutionHandler.removeCallbacks(closeGattWork);
        }
        return closeGattWork;
    }

    /**
     * Function that disconnects gatt.
     *
     * @param gatt The gatt object to disconnect.
     */
    void disconnectGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            Log.d(TAG, "disconnectGatt: " + this);
            gatt.disconnect();
        }
    }

    /**
     * Function to close gatt and end any requests in progress.
     *
     * @param gatt Gatt to close.
     */
    void closeGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            Log.d(TAG, "closeGatt: " + this);
            gatt.close();
        }
        // clear any pending requests
        mRequestQueue.finish();
    }

    /**
     * Executes a specific request, and waits for its completion
     *
     * @param request the request to execute
     * @return a GattResult object containing the results of the requested operation
     */
    public BleGattResult executeRequestAndWait(BleGattRequest request) {
        BleGattResult result;
        if (!canProcessRequest()) {
            String errorMsg = request.getRequestType() + ":" + request.getRequestId() + ": device is not ready";
            Log.w(TAG, "executeRequestAndWait: " + errorMsg);
            result = new BleGattResult.Builder<>()
                    .setError(-901, errorMsg)
                    .build();
        } else {
            // Blocking here stalls the handler that runs posted connect and close work and
            // delivers listener callbacks.
            if (Thread.currentThread() == mExecutionThread) {
                // Already executing on the execution thread
                Log.w(TAG, "******executeRequestAndWait: ERROR!!!!calling from BleDevice Execution Handler Thread....", new Exception());
            }
            result = mRequestQueue.executeRequestAndWait(request, mBluetoothGatt, this);
        }

        return result;
    }

    /**
     * Function that checks if the device can process a new request.
     *
     * @return True if the device can process a new request.
     */
    private boolean canProcessRequest() {
        Log.d(TAG, "canProcessRequest: isFinished=" + mIsFinished + ", isConnected="
                + isConnected() + ", mConnectionChangeRequestPending=" + mConnectionChangeRequestPending.get());
        // Requests are accepted only while connected, not finished, and with no connect or
        // disconnect in progress. For example, requests made during connect() are refused until
        // finishConnect() runs.
        return !mIsFinished && isConnected() && !mConnectionChangeRequestPending.get();
    }

    /**
     * Computes how long to delay the next request so requests are at least one second apart.
     *
     * @return the delay in milliseconds, never negative
     */
    private long getNextRequestTimeMs() {
        long currentTimeMs = System.currentTimeMillis();
        // Spacing is measured from the previous call, not from when that request actually runs.
        // For example, a call 300 ms after the last one gets a 700 ms delay, and a call 1500 ms
        // later gets 0. On the first call mLastRequestTimeMs is 0, so the delay is 0.
        long elapseTimeMs = currentTimeMs - mLastRequestTimeMs;
        mLastRequestTimeMs = currentTimeMs;
        long delay = 1000L - elapseTimeMs;
        if (delay < 0) {
            delay = 0;
        }
        return delay;
    }

    private void postRequestToHandler(Runnable request) {
        long requestDelayMs = getNextRequestTimeMs();
        if (requestDelayMs >= 0) {
            mExecutionHandler.postDelayed(request, requestDelayMs);
        } else {
            mExecutionHandler.post(request);
        }
    }

    private void sendConnectedEvent() {
        Log.d(TAG, "sentConnectedEvent");
        // The check and the update sit under one lock, so only one connected broadcast goes out
        // per transition. The broadcast itself is sent outside the lock.
        synchronized (this) {
            if (mLastConnectionStateChangeEvent == BluetoothProfile.STATE_CONNECTED) {
                Log.w(TAG, "sendConnectedEvent: ignoring duplicate state change event");
                return;
            }
            mLastConnectionStateChangeEvent = BluetoothProfile.STATE_CONNECTED;
        }
        Intent intent = new Intent(ACTION_CONNECTION_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice);
        intent.putExtra("CONNECTED", true);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    private void sendDisconnectedEvent(boolean disconnectRequested, int disconnectReason) {
        Log.d(TAG, "sendDisconnectedEvent: disconnectRequested = " + disconnectRequested);

        synchronized (this) {
            // 1 marks that the last event sent was a disconnect
            if (mLastConnectionStateChangeEvent == 1) {
                Log.w(TAG, "sendDisconnectedEvent: ignoring duplicate state change event");
                return;
            }
            mLastConnectionStateChangeEvent = 1;
        }
        Intent intent = new Intent(ACTION_CONNECTION_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice);
        intent.putExtra("CONNECTED", false);
        intent.putExtra("DISCONNECT_REQUESTED", disconnectRequested);
        // The reason is the GATT status passed to onConnectionStateChange.
        intent.putExtra("DISCONNECT_REASON", disconnectReason);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Create a GATT callback object
     *
     * @return vanilla GATT callback object
     */
    GattCallback createGattCallback() {
        return new GattCallback(mContext, this, mExecutionHandler);
    }

    BluetoothGatt getGatt() {
        return mBluetoothGatt;
    }

    boolean isGattAvailable() {
        return mBluetoothGatt != null;
    }

    // <editor-fold desc="Nested Type: GattCallback">

    /**
     * Internal object that handles all the GATT events when the device is connected to the remote
     * peripheral.
     */
    static class GattCallback extends BluetoothGattCallback {
        private static final String TAG = "BleDevice.GattCallback";

        /**
         * NULL_STATUS and NULL_LATCH mean that no connect or disconnect is waiting. Writes to
         * NULL_STATUS go nowhere, and a latch with a count of 0 makes countDown() do nothing.
         */
        private BleConnectionStatus.Builder NULL_STATUS = new BleConnectionStatus.Builder();
        private CountDownLatch NULL_LATCH = new CountDownLatch(0);

        Context mContext;
        BleDevice mBleDevice;
        BleConnectionStatus.Builder mConnectStatus;
        BleConnectionStatus.Builder mDisconnectStatus;
        private CountDownLatch mConnectLatch;
        private CountDownLatch mDisconnectLatch;
        Handler mCallbackHandler;

        /**
         * Class constructor
         *
         * @param context A context for this callback.
         * @param bleDevice The device associated with this callback.
         * @param callbackHandler Handler thread to use for calling listeners.
         */
        public GattCallback(Context context, BleDevice bleDevice, Handler callbackHandler) {
            mContext = context;
            mBleDevice = bleDevice;
            mConnectStatus = NULL_STATUS;
            mDisconnectStatus = NULL_STATUS;
            mConnectLatch = NULL_LATCH;
            mDisconnectLatch = NULL_LATCH;
            mCallbackHandler = callbackHandler;
        }

        /**
         * Method called before a connection is issued to the gatt library. This sets up internal structures.
         *
         * @param builder Builder which will contain the connection details.
         * @param latch This function will count down the latch provided when the connection call finishes,
         *              either due to success or error
         */
        void prepareForConnect(BleConnectionStatus.Builder builder, CountDownLatch latch) {
            mConnectStatus = builder;
            mConnectLatch = latch;
        }

        /**
         * Method called when a connection has finished.
         *
         * This function will count down the latch provided when the connection call finishes.
         */
        void finishConnect() {
            // Count down before resetting, so the waiter wakes with the builder already filled in.
            // The reset also tells onConnectionStateChange that no connect is in flight.
            mConnectLatch.countDown();
            mConnectStatus = NULL_STATUS;
            mConnectLatch = NULL_LATCH;
        }

        /**
         * Method called before a disconnection is issued to the gatt library. This sets up internal structures.
         *
         * @param builder Builder which will contain the disconnection details.
         * @param latch This function will count down the latch provided when the disconnection call finishes,
         *              either due to success or error
         */
        void prepareForDisconnect(BleConnectionStatus.Builder builder, CountDownLatch latch) {
            mDisconnectStatus = builder;
            mDisconnectLatch = latch;
        }

        /**
         * Method called when a disconnection has finished.
         *
         * Counts down the latch and resets the disconnect state.
         */
        void finishDisconnect() {
            mDisconnectLatch.countDown();
            mDisconnectStatus = NULL_STATUS;
            mDisconnectLatch = NULL_LATCH;
        }

        /**
         * Callback invoked when the connection state changes
         *
         * @param gatt    the GATT object
         * @param status  the operation status
         * @param newState  the new connection state
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Exceptions are caught so that none escapes into the Bluetooth stack's callback
            // thread.
            try {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.d(TAG, "onConnectionStateChanged: connected, status=" + BleGattStatusCodeEnum.getConnectedStatusString(status));
                    // Connect success is declared only in onServicesDiscovered. If discovery
                    // cannot be issued, the connect fails right away with -1100.
                    if (!gatt.discoverServices()) {
                        Log.e(TAG, "onConnectionStateChange: ****ERROR*** discover services failed....");
                        mConnectStatus.setError(-1100, status, "Error discovering services and characteristics");
                        finishConnect();
                    }
                    // Else discover services has been issued, we will be notified when they are available.
                } else {
                    Log.d(TAG, "onConnectionStateChanged: disconnected, status=" + BleGattStatusCodeEnum.getDisconnectedStatusString(status));
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Set on the callback thread and read by callers on other threads.
                        mBleDevice.mIsConnectedAndReady = false;
                        boolean disconnectRequested = mBleDevice.mDoNotReconnect.getAndSet(false);
                        // A disconnect while a connect is in flight is reported as a connect
                        // failure (-1101). No close and no event happen here, because
                        // connectOnce's failure path disconnects and closes.
                        if (mConnectStatus != NULL_STATUS) {
                            mConnectStatus.setError(-1101, status, "Error connecting to camera");
                            finishConnect();
                        } else {
                            // close gatt as there is no one else to do it.
                            Runnable scheduledCloseGatt = mBleDevice.cancelScheduledCloseGatt();
                            if (scheduledCloseGatt != null) {
                                scheduledCloseGatt.run();
                            } else {
                                mBleDevice.closeGatt(gatt);
                            }

                            // finish disconnect
                            if (mDisconnectStatus != NULL_STATUS) {
                                mDisconnectStatus.setSuccess();
                                finishDisconnect();
                            }

                            // finish public connect/disconnect state
                            mBleDevice.sendDisconnectedEvent(disconnectRequested, status);
                        }
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "onConnectionStateChange: error", t);
            }
        }

        /**
         * Callback invoked when services are discovered
         *
         * @param gatt   the GATT object
         * @param status the operation status (success, error, etc)
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered");
            // An empty service list is treated as a failed connect. When services exist, status is
            // not checked.
            if (gatt == null || gatt.getServices().size() == 0) {
                Log.e(TAG, "handleServicesDiscovered: no GATT services found");
                mConnectStatus.setError(-1100, status, "No services found");
            } else {
                mConnectStatus.setSuccess();
            }
            finishConnect();
        }

        /**
         * Callback invoked for reading a characteristics value
         *
         * @param gatt           the GATT object
         * @param characteristic the associated GATT characteristic
         * @param status         the operation status (success, error, etc)
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] value = characteristic.getValue();
            final UUID characteristicUuid = characteristic.getUuid();
            final UUID serviceUuid = characteristic.getService().getUuid();
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    // Iterating a CopyOnWriteArrayList walks a snapshot, so adds and removes
                    // during delivery take effect on the next event.
                    for (IBleDeviceCharacteristicListener listener : mBleDevice.mCharacteristicListeners) {
                        try {
                            // The value was copied when the callback fired, not when the
                            // listener runs.
                            listener.onCharacteristicRead(serviceUuid, characteristicUuid, status, value);
                        } catch (Throwable t) {
                            // Each listener's exception is caught so the remaining listeners are
                            // still called.
                            Log.e(TAG, "onCharacteristicRead: error calling listener", t);
                        }
                    }
                }
            };
            // Listeners are called on the execution handler, never on the Bluetooth callback
            // thread.
            mCallbackHandler.post(request);
        }

        /**
         * Callback invoked for writing a characteristics value
         *
         * @param gatt           the GATT object
         * @param characteristic the associated GATT characteristic
         * @param status         the operation status (success, error, etc)
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            final UUID characteristicUuid = characteristic.getUuid();
            final UUID serviceUuid = characteristic.getService().getUuid();
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    for (IBleDeviceCharacteristicListener listener : mBleDevice.mCharacteristicListeners) {
                        try {
                            listener.onCharacteristicWrite(serviceUuid, characteristicUuid, status);
                        } catch (Throwable t) {
                            Log.e(TAG, "onCharacteristicWrite: error calling listener", t);
                        }
                    }
                }
            };
            mCallbackHandler.post(request);
        }

        /**
         * Callback invoked when a characteristics value changes
         *
         * @param gatt    the GATT object
         * @param characteristic the associated GATT characteristic
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is copied out before posting, so listeners get the value as of the
            // notification.
            final byte[] value = characteristic.getValue();
            final UUID characteristicUuid = characteristic.getUuid();
            final UUID serviceUuid = characteristic.getService().getUuid();
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    for (IBleDeviceCharacteristicListener listener : mBleDevice.mCharacteristicListeners) {
                        try {
                            listener.onCharacteristicChanged(serviceUuid, characteristicUuid, value);
                        } catch (Throwable t) {
                            Log.e(TAG, "onCharacteristicChanged: error calling listener", t);
                        }
                    }
                }
            };
            mCallbackHandler.post(request);
        }

        /**
         * Callback invoked for writing a descriptor value
         *
         * @param gatt           the GATT object
         * @param descriptor     the GATT characteristic's descriptor
         * @param status         the operation status (success, error, etc)
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            final UUID descriptorUuid = descriptor.getUuid();
            final UUID characteristicUuid = descriptor.getCharacteristic().getUuid();
            final UUID serviceUuid = descriptor.getCharacteristic().getService().getUuid();
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    for (IBleDeviceCharacteristicListener listener : mBleDevice.mCharacteristicListeners) {
                        try {
                            listener.onDescriptorWrite(serviceUuid, characteristicUuid, descriptorUuid, status);
                        } catch (Throwable t) {
                            Log.e(TAG, "onDescriptorWrite: error calling listener", t);
                        }
                    }
                }
            };
            mCallbackHandler.post(request);
        }
    }

    //</editor-fold desc="Nested Type: GattCallback">
}
