package com.torterex.wsdk.domain.camera.discover.contract;

/**
 * Handed to IConnectionListener#onWifiPairingNeeded while a camera waits to be paired over Wi-Fi.
 */
public interface IWifiPairingHelper {
}
