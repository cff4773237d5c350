package com.torterex.wsdk.domain.camera.discover.contract;

import android.content.Context;

import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;

/**
 * Makes the discoverer of one network type for a GpCameraDiscoverer.
 */
public interface IDeviceDiscovererFactory {

    /**
     * @param gpCameraDiscoverer passed back in the discoverer's listener callbacks
     */
    IDeviceDiscoverer create(Context context, GpCameraDiscoverer gpCameraDiscoverer);
}
