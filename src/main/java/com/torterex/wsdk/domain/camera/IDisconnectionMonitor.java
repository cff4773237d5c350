package com.torterex.wsdk.domain.camera;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches one network link to a camera for unexpected drops and reconnects it. Results are local
 * broadcasts matching createIntentFilterForResult, read back with unpackBroadcast.
 */
public interface IDisconnectionMonitor {

    /** Watches nothing and never broadcasts (a null filter). */
    IDisconnectionMonitor EMPTY = new IDisconnectionMonitor() {
        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void reconnect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public IntentFilter createIntentFilterForResult() {
            return null;
        }

        @Override
        public GpNetworkInfo unpackBroadcast(Intent broadcast) {
            return new GpNetworkInfo(GpNetworkType.UNKNOWN, false, null);
        }
    };

    void start();

    void stop();

    void reconnect();

    void disconnect();

    IntentFilter createIntentFilterForResult();

    GpNetworkInfo unpackBroadcast(Intent broadcast);

    /**
     * The state of a link as carried by a monitor's broadcast.
     */
    class GpNetworkInfo {
        public final GpNetworkType NetworkType;
        public final boolean Connected;
        /** Why the link dropped (a GATT status for BLE), 0 when not known. */
        public final int Reason;
        /** Wi-Fi SSID or BLE MAC address. */
        public final String NetworkIdentifier;

        public GpNetworkInfo(GpNetworkType networkType, boolean connected, String networkIdentifier) {
            this(networkType, connected, 0, networkIdentifier);
        }

        public GpNetworkInfo(GpNetworkType networkType, boolean connected, int reason, String networkIdentifier) {
            NetworkType = networkType;
            Connected = connected;
            Reason = reason;
            NetworkIdentifier = networkIdentifier;
        }
    }
}
