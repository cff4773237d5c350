package com.torterex.wsdk.domain.camera.status;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPCollectionUtils;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.network.CameraNetworkStatusReceiver;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * class to coordinate multiple status updaters and exposes itself as one individual status updater.
 */
public class StatusUpdaterManager implements IRadioInfoState, IStatusUpdater {

    public static final String TAG = StatusUpdaterManager.class.getSimpleName();
    /**
     * Status id to registration, at most one per id. An UNKNOWN entry means the status is recorded
     * but held by no updater, so it can move to a network once one connects.
     */
    private final ConcurrentHashMap<Integer, Registration> mRegisteredWith = new ConcurrentHashMap<>();
    /**
     * Copied and wrapped, so later changes to the caller's map do not change which networks are
     * managed.
     */
    private final Map<GpNetworkType, IStatusUpdater> mUpdaters;
    private final GpNetworkType[] mDefaultNetworkPriorityOrder;
    /**
     * The connected subset of mUpdaters. Its keys decide where each status registers.
     */
    private final ConcurrentHashMap<GpNetworkType, IStatusUpdater> mConnectedUpdaters;
    private final IRadioInfoState mRadioInfoStates;
    private final CameraNetworkStatusReceiver mNetworkStatusReceiver;
    private final LocalBroadcastManager mBroadcaster;
    private static final GpNetworkType DEFAULT_NETWORK_PRIORITY_ORDER[] = {
            GpNetworkType.WIFI, GpNetworkType.BLE};

    /**
     * construct a status manager.
     *
     * @param context                    android context
     * @param cameraGuid                 the camera's guid
     * @param updaters                   the list of undelying updaters to manager
     * @param defaultNetworkPriorityOrder order in which networks are preferred when a status is supported by more than
     *                                   one connected updater. falls back to wifi then ble if null or empty.
     * @param connectedOnNetworks        the set of connecte networks.
     */
    public StatusUpdaterManager(Context context, String cameraGuid,
                                Map<GpNetworkType, IStatusUpdater> updaters,
                                GpNetworkType[] defaultNetworkPriorityOrder,
                                EnumSet<GpNetworkType> connectedOnNetworks) {

        mUpdaters = Collections.unmodifiableMap(GPCollectionUtils.newArrayMap(updaters));
        if ((defaultNetworkPriorityOrder != null) && (defaultNetworkPriorityOrder.length > 0)) {
            // The caller's array is kept by reference, not copied.
            mDefaultNetworkPriorityOrder = defaultNetworkPriorityOrder;

        } else {
            mDefaultNetworkPriorityOrder = DEFAULT_NETWORK_PRIORITY_ORDER;
        }

        mConnectedUpdaters = new ConcurrentHashMap<>();
        // EnumSet.copyOf throws IllegalArgumentException for an empty non-EnumSet collection, so
        // updaters must hold at least one network.
        mRadioInfoStates = new RadioInfoState(EnumSet.copyOf(updaters.keySet()));
        // Every network here must be a key of updaters. Otherwise a null value is put, and
        // ConcurrentHashMap rejects it with NullPointerException.
        for (GpNetworkType network : connectedOnNetworks) {
            mConnectedUpdaters.put(network, updaters.get(network));
            mRadioInfoStates.setRadioEnabled(network, true);
            // setRadioState reads mRadioInfoStates, so that field must be assigned before this
            // loop.
            setRadioState(network, 2); // connected
        }

        mNetworkStatusReceiver = new CameraNetworkStatusReceiver() {

            @Override
            protected void onWifiConnected(String wifiSsn) {
                // Events for other cameras are ignored by comparing the network id with the
                // managed updater's id.
                if (shouldHandleNetworkEvent(GpNetworkType.WIFI, wifiSsn)) {
                    StatusUpdaterManager.this.onNetworkConnected(GpNetworkType.WIFI);
                }
            }

            @Override
            protected void onWifiDisconnected(String wifiSsn) {
                if (shouldHandleNetworkEvent(GpNetworkType.WIFI, wifiSsn)) {
                    StatusUpdaterManager.this.onNetworkDisconnected(GpNetworkType.WIFI);
                }
            }

            @Override
            protected void onBleConnected(String bleMac) {
                if (shouldHandleNetworkEvent(GpNetworkType.BLE, bleMac)) {
                    StatusUpdaterManager.this.onNetworkConnected(GpNetworkType.BLE);
                }
            }

            @Override
            protected void onBleDisconnected(String bleMac) {
                if (shouldHandleNetworkEvent(GpNetworkType.BLE, bleMac)) {
                    StatusUpdaterManager.this.onNetworkDisconnected(GpNetworkType.BLE);
                }
            }

            @Override
            protected void onBleScanning(String bleMac) {
                if (shouldHandleNetworkEvent(GpNetworkType.BLE, bleMac)) {
                    StatusUpdaterManager.this.onNetworkScanning(GpNetworkType.BLE);
                }
            }


        };

        mBroadcaster = LocalBroadcastManager.getInstance(context);
        // Stays registered until disconnect(), which finish() also calls.
        mBroadcaster.registerReceiver(mNetworkStatusReceiver, CameraNetworkStatusReceiver.createFilter());
    }

    /**
     * register for status event with this updater.  will kick off associated service if necessary.
     *
     * @param updateStatus status command to associate with the service
     * @see #unregisterStatus(ICameraStatusCommand, boolean)
     */
    @Override
    public void registerStatus(ICameraStatusCommand updateStatus) {

        final int statusId = updateStatus.getStatusId();

        // UNKNOWN when no connected updater supports the id.
        final GpNetworkType shouldRegisterWith = shouldBeRegisteredWith(statusId);
        // Registrations are keyed by status id. A second command with an id already on the right
        // network is not registered.
        final Registration currentRegistration = mRegisteredWith.get(statusId);
        if (currentRegistration == null) {
            Log.d(TAG, "registering for status on: " + shouldRegisterWith);
            register(shouldRegisterWith, updateStatus);

        } else {

            final GpNetworkType currentlyRegisteredWith = currentRegistration.mNetworkType;
            if (currentlyRegisteredWith != shouldRegisterWith) {

                Log.d(TAG, "unregistering for status on: " + currentlyRegisteredWith
                        + ", re-registering with: " + shouldRegisterWith);
                // The old network is left first; register then overwrites the entry with the new
                // network.
                unregister(currentlyRegisteredWith, updateStatus);
                register(shouldRegisterWith, updateStatus);

            } else {
                Log.d(TAG, "already registered for this status on: " + shouldRegisterWith);
            }
        }
    }

    /**
     * unregister status from the updater it is registered with.
     *
     * @param cameraStatusCommand
     * @param disconnectOnEmptyRegister
     * @see #registerStatus(ICameraStatusCommand)
     * @see #disconnect()
     */
    @Override
    public void unregisterStatus(ICameraStatusCommand cameraStatusCommand, boolean disconnectOnEmptyRegister) {

        // Unregisters the stored command, so any command with the same id removes the
        // registration. disconnectOnEmptyRegister is not used here; unregister derives it from the
        // radio state.
        if (mRegisteredWith.containsKey(cameraStatusCommand.getStatusId())) {
            Registration current = mRegisteredWith.get(cameraStatusCommand.getStatusId());
            unregister(current.mNetworkType, current.mCameraStatusCommand);
        }
    }

    /**
     * check to see if any of the underlying updaters supports the status.
     *
     * @param statusId status command to check support (using {@link ICameraStatusCommand#getStatusId()}
     * @return true if at least one underlying radio is enabled and supports the status.  false if not.
     */
    @Override
    public boolean supportsStatus(int statusId) {

        boolean isSupported = false;
        // Checks enabled radios, not connected ones. True does not mean registerStatus will find a
        // network; it can still pick UNKNOWN.
        for (GpNetworkType network : mUpdaters.keySet()) {
            final GpRadioInfo radio = mRadioInfoStates.getRadioInfo(network);
            if (radio.isEnabled()) {
                final IStatusUpdater supportingUpdater = mUpdaters.get(network);
                if (supportingUpdater.supportsStatus(statusId)) {
                    isSupported = true;
                    break;
                }
            }
        }
        return isSupported;
    }

    /**
     * connection method
     *
     * @throws UnsupportedOperationException always, since status network radios should operate independently.
     */
    @Override
    public void connect() {
        //this class may represent multiple radios and rvepresents itself as a status updater.
        //all of the different network administration is not expected to be done from here.
        throw new UnsupportedOperationException("not supported from manager, relies on specific implementations to connect");
    }

    /**
     * get the name of this status updater.
     *
     * @throws UnsupportedOperationException becasue the network id isn't known by the status network manager.
     */
    @Override
    public String getNetworkId() {

        //this class may represent multiple radios and rvepresents itself as a status updater.
        //all of the different network administration is not expected to be done from here. i.e. network id is not
        // known.
        throw new UnsupportedOperationException("not supported from manager, relies on specific implementations to know network ids");
    }

    /**
     * unregister all status and disconnect all managed updaters.
     */
    @Override
    public void disconnect() {
        Log.v(TAG, "SUM: disconnect");
        // Removed first, so network events raised while disconnecting no longer reach
        // onNetworkDisconnected and its reconnect path.
        mBroadcaster.unregisterReceiver(mNetworkStatusReceiver);

        // Covers every type; unregisterAllStatusForNetwork skips types that have no updater.
        for (GpNetworkType network : GpNetworkType.values()) {
            unregisterAllStatusForNetwork(network);
        }

        for (GpNetworkType network : mUpdaters.keySet()) {
            mUpdaters.get(network).disconnect();
            setRadioState(network, 3); // disconnected
        }
    }

    /**
     * tell all the managed status updaters to finish.
     */
    @Override
    public void finish() {

        Log.v(TAG, "SUM: finish");
        disconnect();
        for (IStatusUpdater updater : mUpdaters.values()) {
            updater.finish();
        }

    }

    /**
     * get the state of a particular radio.
     *
     * @param networkType identifing the type of radio for which info is desired.
     * @return current radio status.
     */
    @Override
    public GpRadioInfo getRadioInfo(GpNetworkType networkType) {
        return mRadioInfoStates.getRadioInfo(networkType);
    }

    /**
     * enable or disable a particular type of radio for receiving status updates.  does not necessarily cancel any
     * status that are currently being received over the given radio type if the underlying implementation tries to be
     * smart about when its ble radio should actually be disconnected for conservation of batter.
     *
     * @param networkType identifies for which type of radio the state is to be set.
     * @param isEnabled   true if the underlying radio should be connected and sending along status, as possible.
     *                    false if the underlying radio should be disconnected and not send along status.
     * @return result true if the given state is a change, false if nothing happened, and the given state already matches
     * the current state.
     */
    @Override
    public boolean setRadioEnabled(GpNetworkType networkType, boolean isEnabled) {
        Log.v(TAG, "set Radio Enabled: " + isEnabled + ", for: " + networkType);

        // True only if the enabled flag actually changed.
        boolean result = mRadioInfoStates.setRadioEnabled(networkType, isEnabled);

        //if requested to be enabled while the BLE radio is scanning, treat it as a change so it is connected again.
        if (networkType == GpNetworkType.BLE) {
            // Enabling BLE while it is already enabled but scanning (state 1) still counts as a
            // change, so connect is called again.
            if (isEnabled && !result) {
                final GpRadioInfo radioInfo = mRadioInfoStates.getRadioInfo(networkType);
                if (radioInfo.getRadioState() == 1) { // scanning
                    Log.v(TAG, "setRadioEnabled: reconnecting BLE radio while it is scanning...");
                    result = true;
                }
            }
        }

        if (result) {
            Log.v(TAG, "set Radio Enabled state change, set to: " + isEnabled);
            final IStatusUpdater updater = mUpdaters.get(networkType);
            if (isEnabled) {
                updater.connect();
            } else {
                // The broadcast also reaches this manager's own receiver. Since the radio is now
                // disabled, onNetworkDisconnected unregisters that network's status instead of
                // reconnecting.
                setRadioState(networkType, 3); // disconnected
                mBroadcaster.sendBroadcast(newDisconnectBroadcast(networkType, updater.getNetworkId()));
                updater.disconnect();
            }
        }
        return result;
    }

    /**
     * check if the manager's underlying updater should handle a network event.
     *
     * @param networkType identifies the network type for which the event occurred over.
     * @param networkId   identifies the specific instance for which the event occurred.
     * @return true if the underlying managed updater should handle the network event.
     */
    private boolean shouldHandleNetworkEvent(final GpNetworkType networkType, String networkId) {
        return mUpdaters.containsKey(networkType)
                && TextUtils.equals(mUpdaters.get(networkType).getNetworkId(), networkId);
    }

    /**
     * convenience method for setting radio state.
     */
    private void setRadioState(GpNetworkType nwk, int state) {
        final GpRadioInfo radio = getRadioInfo(nwk);
        radio.setRadioState(state);
    }

    /**
     * blindly register a status to network.
     *
     * @param networkType   the network to register with
     * @param statusCommand the status to register.
     */
    private void register(GpNetworkType networkType, ICameraStatusCommand statusCommand) {

        // UNKNOWN is still recorded, so onConnectedUpdatersChanged can move the status once a
        // supporting network connects.
        if (networkType != GpNetworkType.UNKNOWN) {
            IStatusUpdater updater = mUpdaters.get(networkType);
            updater.registerStatus(statusCommand);
        }

        //could be UNKNOWN because there are other networks available, but not for this status.
        Log.v(TAG, "register " + networkType + ", " + statusCommand.getStatusId());
        //keep record of what we're registered with, because its possible it may want to switch at some point
        //   i.e. a status may have started on ble but now wifi is connected so switch to wifi.
        mRegisteredWith.put(statusCommand.getStatusId(), new Registration(statusCommand, networkType));
    }

    /**
     * remove the registration from the network, if registered.
     *
     * @param networkType   identifoes network to unregister status from.  does not modify registrations linked to other
     *                      network types.
     * @param statusCommand the status command to unregister
     */
    private void unregister(GpNetworkType networkType, ICameraStatusCommand statusCommand) {
        Log.v(TAG, "unregister " + networkType + ", " + statusCommand);
        if (networkType != GpNetworkType.UNKNOWN) {
            final GpRadioInfo radio = getRadioInfo(networkType);
            final boolean isScannning = (radio.getRadioState() == 1); // scanning
            IStatusUpdater updater = mUpdaters.get(networkType);

            //keep the updater's connection monitor running while its radio is scanning.
            updater.unregisterStatus(statusCommand, !isScannning);
        }

        Registration reg = mRegisteredWith.get(statusCommand.getStatusId());
        // The entry is removed only if it still points at this network. Looping unregister over
        // all registrations therefore leaves entries on other networks untouched.
        if ((reg != null) && (reg.mNetworkType == networkType)) {
            mRegisteredWith.remove(statusCommand.getStatusId());
        }
    }

    /**
     * based on what status updaters are connected, determine which one should the given status register with.
     *
     * @param statusId status id to seek connected updater for.
     * @return what network type should the status be registeredf with.
     */
    private GpNetworkType shouldBeRegisteredWith(int statusId) {

        GpNetworkType preferredNetworkToRegister = GpNetworkType.UNKNOWN;
        if (!mConnectedUpdaters.isEmpty()) {

            // The first connected network in priority order that supports the id wins. With WIFI,
            // BLE and both connected, a status both support goes to WIFI; one only BLE supports
            // goes to BLE.
            for (GpNetworkType network : mDefaultNetworkPriorityOrder) {
                if (mConnectedUpdaters.containsKey(network)) {
                    final IStatusUpdater updater = mConnectedUpdaters.get(network);
                    if (updater.supportsStatus(statusId)) {
                        preferredNetworkToRegister = network;
                        break;
                    }
                }
            }
        }
        return preferredNetworkToRegister;
    }

    /**
     * iterate through each registered status an determine if it should continue to register with the updater it
     * currently is associated to.   force a re-register with a different updater if deems necessary.
     */
    private void onConnectedUpdatersChanged() {
        Log.v(TAG, "connected updaters changed, number of registrations: " + mRegisteredWith.size());

        //make sure each of the status should be registered with...
        Set<Integer> statusRegistered = this.mRegisteredWith.keySet();
        // The key set of a ConcurrentHashMap is weakly consistent, so register and unregister
        // inside the loop do not throw ConcurrentModificationException.
        for (int status : statusRegistered) {
            GpNetworkType shouldRegisterWith = shouldBeRegisteredWith(status);
            Registration current = mRegisteredWith.get(status);
            if (shouldRegisterWith != current.mNetworkType) {
                Log.v(TAG, "connected updaters changed: currently registered to " + current.mNetworkType + " but should be using: " + shouldRegisterWith);

                //"switch" network for reg
                // useful in the the case of a status starting over BLE, but wifi becoming connected midway
                unregister(current.mNetworkType, current.mCameraStatusCommand); //that radio...
                register(shouldRegisterWith, current.mCameraStatusCommand);
            } else {
                Log.v(TAG, "connected updaters changed: already using right network: " + shouldRegisterWith);
            }
        }
    }

    /**
     * handle connect event for a network updater.
     *
     * @param forNetwork identifies which network connected event is for.
     */
    private void onNetworkConnected(GpNetworkType forNetwork) {

        Log.d(TAG, "connect for: " + forNetwork);

        Log.v(TAG, "add to available: " + forNetwork);

        setRadioState(forNetwork, 2); // connected
        // Only reached for networks in mUpdaters, through shouldHandleNetworkEvent, so the value
        // is non-null.
        mConnectedUpdaters.put(forNetwork, mUpdaters.get(forNetwork));
        onConnectedUpdatersChanged();
    }

    private void onNetworkScanning(GpNetworkType forNetwork) {

        Log.d(TAG, "scanning for: " + forNetwork);

        setRadioState(forNetwork, 1); // scanning
    }

    /**
     * handle a disconnect event for a network updater
     *
     * @param forNetwork identifies which network the disconnect event occurred.
     */
    private void onNetworkDisconnected(GpNetworkType forNetwork) {

        Log.d(TAG, "disconnect for: " + forNetwork);
        setRadioState(forNetwork, 3); // disconnected
        synchronized (mConnectedUpdaters) {

            Log.v(TAG, "remove from available: " + forNetwork);

            mConnectedUpdaters.remove(forNetwork);
            if (mConnectedUpdaters.isEmpty()) {
                Log.d(TAG, "totally disconnected");
                // entire network is lost, nothing can even be connected to.
                mBroadcaster.sendBroadcast(new Intent("gopro.intent.action.DISCONNECTED_ALL"));
                // When the last network drops, registrations are left as they are; no move or
                // reconnect is attempted.
                return;
            }
        }

        // Moves status from the dropped network to another connected one that supports it.
        // Whatever is still on the dropped network is unregistered below.
        onConnectedUpdatersChanged();

        final GpRadioInfo radioInfo = mRadioInfoStates.getRadioInfo(forNetwork);
        if (radioInfo.isEnabled()) {

            Log.d(TAG, "request reeconnect to: " + forNetwork);
            //wasn't disconnected because requested to be disconnected, so, try to reconnect.

            setRadioState(forNetwork, 1); // scanning
            //reconnect an submit broadcast notification
            final IStatusUpdater updater = mUpdaters.get(forNetwork);
            mBroadcaster.sendBroadcast(newScanningBroadcast(forNetwork, updater.getNetworkId()));
            // The radio is already marked scanning. unregisterAllStatusForNetwork then passes
            // false for the disconnect flag, so the updater's monitor survives and can see the
            // reconnect.
            updater.connect();

            unregisterAllStatusForNetwork(forNetwork);

        } else {

            Log.d(TAG, "still have other networks available, but client is ok with lettings this one stay disconnected");
            Log.d(TAG, mRadioInfoStates.toString());
            unregisterAllStatusForNetwork(forNetwork);
        }
    }

    /**
     * remove all status registered to an updater.
     *
     * @param networkType updater to remove status from.
     */
    private void unregisterAllStatusForNetwork(GpNetworkType networkType) {
        if (mUpdaters.containsKey(networkType)) {
            // unregister removes entries during this loop; weakly consistent iteration allows
            // that.
            for (Registration reg : mRegisteredWith.values()) {
                unregister(networkType, reg.mCameraStatusCommand);
            }
        }
    }

    /**
     * convenience method for creating a scanning network broadcast.
     *
     * @param networkType type of network that should be sent scanning to clients.
     * @return fully constructed broadcast.
     */
    private static Intent newScanningBroadcast(GpNetworkType networkType, String networkId) {
        final Intent broadcast;
        switch (networkType) {

            case BLE:
                broadcast = new Intent("gopro.intent.action.SCANNING_BLE_NETWORK");
                broadcast.putExtra("ble_mac", networkId);
                break;

            case WIFI:
                broadcast = new Intent("gopro.intent.action.SCANNING_WIFI_NETWORK");
                broadcast.putExtra("wifi_ssid", networkId);
                break;

            default:
                // Other types get an "unknown" action rather than null, so sendBroadcast always
                // receives an intent.
                broadcast = new Intent("unknown");
                break;
        }
        return broadcast;
    }

    /**
     * convenience method for creating a disconnect broadcast.
     *
     * @param networkType type of network that should be sent disconnected to clients.
     * @return fully constructed broadcast.
     */
    private static Intent newDisconnectBroadcast(GpNetworkType networkType, String networkId) {
        final Intent broadcast;
        switch (networkType) {

            case BLE:
                broadcast = CameraNetworkStatusReceiver.createBleBroadcast(false, networkId);
                break;

            case WIFI:
                broadcast = CameraNetworkStatusReceiver.createWifiBroadcast(false, networkId);
                break;

            default:
                broadcast = new Intent("unknown");
                break;
        }
        return broadcast;
    }

    /**
     * Pairs a command with the network it is registered on; UNKNOWN means no updater holds it.
     */
    private static class Registration {

        public final ICameraStatusCommand mCameraStatusCommand;
        public final GpNetworkType mNetworkType;

        private Registration(ICameraStatusCommand cameraStatusCommand, GpNetworkType networkType) {
            mCameraStatusCommand = cameraStatusCommand;
            mNetworkType = networkType;
        }
    }
}
