/*
 * A way to reach a discovered camera: it reports its network type and connects, blocking until it
 * gets a result or is interrupted.
 */
package com.torterex.wsdk.domain.camera.discover.contract;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;

public interface IConnectable {
    GpNetworkType getNetworkType();
    ConnectionResult connect(IConnectionListener listener) throws InterruptedException;
}
