package com.torterex.wsdk.domain.contract;

/**
 * Tells whether the phone's current Wi-Fi network is a camera's own access point.
 */
public interface ICameraNetworkMonitor {

    /** Knows of no camera network. */
    ICameraNetworkMonitor EMPTY = new ICameraNetworkMonitor() {
        @Override
        public boolean isCurrentNetworkACamera() {
            return false;
        }

        @Override
        public boolean shouldMonitorWifiStrength() {
            return false;
        }
    };

    boolean isCurrentNetworkACamera();

    /**
     * True when the Wi-Fi signal level is the camera's, so it is worth reporting to observers.
     */
    boolean shouldMonitorWifiStrength();
}
