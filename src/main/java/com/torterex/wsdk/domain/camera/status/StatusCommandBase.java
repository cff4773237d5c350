/*
 * Gives every ICameraStatusCommand register and unregister method a default that only writes a
 * debug line with the status id and the updater's class. A subclass therefore overrides just the
 * methods for the updaters it listens to.
 */
package com.torterex.wsdk.domain.camera.status;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.AsyncHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyHttpStatusUpdater;

/**
 * Base of the status commands: every updater type is accepted and its (un)registration logged; a
 * command overrides the updater types it takes status from.
 */
public abstract class StatusCommandBase implements ICameraStatusCommand {

    /**
     * Taken per instance from the runtime class, so log lines carry the subclass name rather than
     * StatusCommandBase.
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    public void register(BleStatusUpdater updater) {
        log("register", updater);
    }

    @Override
    public void unregister(BleStatusUpdater updater) {
        log("unregister", updater);
    }

    @Override
    public void register(GpControlHttpStatusUpdater updater) {
        log("register", updater);
    }

    @Override
    public void unregister(GpControlHttpStatusUpdater updater) {
        log("unregister", updater);
    }

    @Override
    public void register(LegacyHttpStatusUpdater updater) {
        log("register", updater);
    }

    @Override
    public void unregister(LegacyHttpStatusUpdater updater) {
        log("unregister", updater);
    }

    @Override
    public void register(AsyncHttpStatusUpdater updater) {
        log("register", updater);
    }

    @Override
    public void unregister(AsyncHttpStatusUpdater updater) {
        log("unregister", updater);
    }

    /**
     * Calls the subclass's getStatusId on every call, and a null updater throws here.
     */
    private void log(String action, IStatusUpdater updater) {
        Log.d(TAG, action + " status " + getStatusId() + " with " + updater.getClass().getSimpleName());
    }
}
