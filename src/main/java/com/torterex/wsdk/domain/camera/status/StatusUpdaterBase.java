package com.torterex.wsdk.domain.camera.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.SafeStateObservable;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.network.CameraNetworkStatusReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for one network's updater. The first status registration starts the work through doStart,
 * and the last unregistration stops it through doStop. The connection monitor is tracked
 * separately, so it can keep running with no registrations.
 */
public abstract class StatusUpdaterBase implements IStatusUpdater {

    /**
     * Uses the runtime class name, so log lines name the concrete subclass.
     */
    private final String TAG = getClass().getSimpleName();

    protected final SafeStateObservable<ICameraStatusCommand> mRegistered = new SafeStateObservable<>();

    private final Context mContext;
    private final IDisconnectionMonitor mDisconnectionMonitor;
    private final GpNetworkType mNetworkType;
    private final String mNetworkIdentifier;
    private final AtomicBoolean mConnectionMonitorStarted;

    /**
     * ctor
     *
     * @param context               android context
     * @param disconnectionMonitor  monitor that watches for when the camera network connection is unexpectedly dropped.
     * @param networkType           the network type this updater will be track.  should match what the connection monitor is
     *                              tracking.
     * @param networkIdentifier     network identifier (wifi ssn or ble mac address)
     * @param isConnected           set to true if the net is currently connected.
     */
    protected StatusUpdaterBase(Context context, IDisconnectionMonitor disconnectionMonitor,
                                GpNetworkType networkType, String networkIdentifier, boolean isConnected) {

        mContext = context;
        mDisconnectionMonitor = disconnectionMonitor;
        mNetworkType = networkType;
        mNetworkIdentifier = networkIdentifier;
        mConnectionMonitorStarted = new AtomicBoolean(false);

        // Listeners are told about an existing connection right away. The monitor is started first
        // so that a drop right after construction is still seen.
        if (isConnected) {
            startConnectionMonitor();
            Intent connectionBroadcast = createBroadcast(networkType, true, networkIdentifier);
            LocalBroadcastManager.getInstance(context).sendBroadcast(connectionBroadcast);
        }

    }

    /**
     * convenience method for creating a broadcast message about a network connection state change.
     *
     * @param net        identifier for which network this broadcast is for.
     * @param newState   set to true if connected, and false if not connected.
     * @param networkSsn network identifier (wifi ssn or ble mac address)
     * @return fully contstructed broadcast, or null for an unsupported network type.
     */
    private static Intent createBroadcast(GpNetworkType net, boolean newState, String networkSsn) {
        // Only WIFI and BLE produce an intent; any other type returns null, so callers must check
        // the result.
        Intent intent = null;
        switch (net) {
            case WIFI:
                intent = CameraNetworkStatusReceiver.createWifiBroadcast(newState, networkSsn);
                break;
            case BLE:
                intent = CameraNetworkStatusReceiver.createBleBroadcast(newState, networkSsn);
                break;
        }
        return intent;
    }

    @Override
    public void finish() {

    }

    /**
     * get the Context.
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * handle a dismon event by broadcasting the connection state change.
     *
     * @param netInfo dismon broadcast information that is to be handled.
     */
    protected void processConnectionStateChangeEvent(IDisconnectionMonitor.GpNetworkInfo netInfo) {
        // A null intent, from a type other than WIFI or BLE, is dropped without a broadcast.
        Intent intent = createBroadcast(netInfo.NetworkType, netInfo.Connected, netInfo.NetworkIdentifier);
        if (intent != null) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * register for status event with this updater.  will kick off associated service if necessary.
     *
     * @param updateStatus status command to associate with the service
     * @see #unregisterStatus(ICameraStatusCommand, boolean)
     */
    @Override
    public void registerStatus(ICameraStatusCommand updateStatus) {

        // The size check and the add happen under one lock. Without it, two concurrent first
        // registrations could both see 0 and call start twice.
        synchronized (mRegistered) {
            // Taken before adding, so start runs only on the 0 to 1 transition.
            boolean shouldStartStatusWithNetwork = (mRegistered.getObservers().size() == 0);
            mRegistered.registerObserver(updateStatus);
            if (shouldStartStatusWithNetwork) {
                //must have status choreographed and started...if there are no status being monitored
                start();
            }
        }
    }

    @Override
    public void unregisterStatus(ICameraStatusCommand cameraStatusCommand, boolean disconnectOnEmptyRegister) {

        // Same lock as registerStatus, so a concurrent register cannot slip in between the remove
        // and the size check.
        synchronized (mRegistered) {
            mRegistered.unregisterObserver(cameraStatusCommand);
            // This is true whenever the set ends up empty, even if the command was never
            // registered, so stop can run more than once.
            if (mRegistered.getObservers().size() == 0) {

                Log.v(TAG, "unregistered all status, call stop");
                // With disconnectOnEmptyRegister false, the monitor keeps watching the link even
                // though no status is registered.
                stop(disconnectOnEmptyRegister);
            }
        }
    }

    /**
     * attempt to connect.
     */
    @Override
    public final void connect() {
        Log.v(TAG, "connect()");
        // The monitor is started before reconnect so the connect event it causes is received.
        startConnectionMonitor();
        mDisconnectionMonitor.reconnect();
    }

    /**
     * attempt to disconnect. does not attempt to unregister for registered status.
     *
     * @see #unregisterStatus(ICameraStatusCommand, boolean)
     */
    @Override
    public void disconnect() {
        Log.v(TAG, mNetworkType + " status updater base: disconnect");
        // The monitor and receiver are stopped before disconnecting, so the drop caused here is no
        // longer delivered to mDisconnectionReceiver.
        stop(true);
        mDisconnectionMonitor.disconnect();
    }

    /**
     * Called under the mRegistered lock when the first status registers.
     */
    protected abstract void doStart();

    /**
     * Called when the last status leaves, under the lock, and also from disconnect() without the
     * lock.
     */
    protected abstract void doStop();

    /**
     * return the identifier for the network.
     *
     * @return wifi ssn or ble mac address.
     */
    @Override
    public String getNetworkId() {
        return mNetworkIdentifier;
    }

    /**
     * prepare the updater to accept status event registerations.
     */
    private void start() {
        Log.d(TAG, "status updater base: start");
        startConnectionMonitor();
        doStart();
    }

    /**
     * request for all the work done as a result of the start method to be halted.
     *
     * @param shouldStopMonitor set to true to also stop the connection monitor.
     * @see #start()
     */
    private void stop(boolean shouldStopMonitor) {
        Log.d(TAG, mNetworkType + " status updater base: stop");
        if (shouldStopMonitor) {
            stopConnectionMonitor();
        }
        doStop();
    }

    /**
     * convenience method for starting the connection monitor.   controlled by an atomic boolean.  may be called
     * multiple times, but will only start while currently in an un-started state.
     *
     * @see #stopConnectionMonitor()
     */
    private final void startConnectionMonitor() {

        // compareAndSet lets exactly one concurrent caller see true, so the receiver is never
        // registered twice.
        boolean needStart = mConnectionMonitorStarted.compareAndSet(false, true);
        Log.d(TAG, "startConnectionMonitor(): startNeeded=" + needStart);
        if (needStart) {
            IntentFilter filter = mDisconnectionMonitor.createIntentFilterForResult();
            // With a null filter nothing is started, but the flag stays set. Later start calls
            // then do nothing until stopConnectionMonitor clears the flag.
            if (filter != null) {
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(mDisconnectionReceiver, filter);
                mDisconnectionMonitor.start();
            }
        }
    }

    /**
     * convenience method to stop the connection monitor.  controlled by an atomic boolean.  may be called
     * multiple times, but will only stop while currently in a started state.
     *
     * @see #startConnectionMonitor()
     */
    private final void stopConnectionMonitor() {

        // Mirrors the start path: only the caller that flips true to false unregisters.
        boolean needStop = mConnectionMonitorStarted.compareAndSet(true, false);
        Log.d(TAG, "stopConnectionMonitor(): stopNeeded=" + needStop);
        if (needStop) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDisconnectionReceiver);
            mDisconnectionMonitor.stop();
        }
    }

    /**
     * receiver for disconnection monitor events that looks for this networks dis/connection events.
     */
    private BroadcastReceiver mDisconnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            IDisconnectionMonitor.GpNetworkInfo netInfo = mDisconnectionMonitor.unpackBroadcast(intent);
            Log.d(TAG, "onReceive: event " + intent.getAction() + ": networkType=" + netInfo.NetworkType + ", networkId=" + netInfo.NetworkIdentifier);
            // The monitor can report other networks. Only events matching both this type and this
            // identifier are forwarded; TextUtils.equals treats two nulls as equal.
            if ((netInfo.NetworkType == mNetworkType) && (TextUtils.equals(netInfo.NetworkIdentifier, getNetworkId()))) {
                processConnectionStateChangeEvent(netInfo);
            }

        }
    };
}
