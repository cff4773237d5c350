package com.torterex.wsdk.domain.camera.network.wifi;

/**
 * Checks, off the calling thread, that the camera answers on the current Wi-Fi network.
 */
public interface IWifiConnectionCheck {

    void checkWifiConnection(IWifiConnectionCheckCallback callback);

    interface IWifiConnectionCheckCallback {

        /**
         * @param result true if the camera answered
         */
        void onConnectionCheckResult(boolean result);
    }
}
