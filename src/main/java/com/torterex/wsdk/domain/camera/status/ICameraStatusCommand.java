package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.AsyncHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyHttpStatusUpdater;

/**
 * A status a camera can be asked for. An updater registers the command with itself by calling the
 * register method for its own type, so the command can hook into that updater's way of
 * delivering status.
 */
public interface ICameraStatusCommand {

    /**
     * @return the id under which updaters and StatusUpdaterManager track this status
     */
    int getStatusId();

    void register(BleStatusUpdater updater);

    void unregister(BleStatusUpdater updater);

    void register(GpControlHttpStatusUpdater updater);

    void unregister(GpControlHttpStatusUpdater updater);

    void register(LegacyHttpStatusUpdater updater);

    void unregister(LegacyHttpStatusUpdater updater);

    void register(AsyncHttpStatusUpdater updater);

    void unregister(AsyncHttpStatusUpdater updater);
}
