package com.torterex.wsdk.domain.camera.discover.contract;

/**
 * Told about the progress of a connection attempt (see IConnectable#connect).
 */
public interface IConnectionListener {

    /**
     * @param status a connection state code, named by GpConnectionStateEnum#toString
     */
    void onConnectionStatusChanged(int status);

    /**
     * The camera is in pairing mode and waits for the user.
     *
     * @param attempt 1 for the first pairing attempt of this connection, then 2, 3, ...
     */
    void onWifiPairingNeeded(IWifiPairingHelper pairingHelper, int attempt);
}
