package com.torterex.wsdk.domain.camera.discover.contract;

/**
 * Finds cameras on one network type and reports the full list of results on every change.
 */
public interface IDeviceDiscoverer {

    /** Discovers nothing. */
    IDeviceDiscoverer EMPTY = new IDeviceDiscoverer() {
        @Override
        public void startDiscovery(IDiscoveryListener listener) {
        }

        @Override
        public void stopDiscovery() {
        }
    };

    void startDiscovery(IDiscoveryListener listener);

    void stopDiscovery();
}
