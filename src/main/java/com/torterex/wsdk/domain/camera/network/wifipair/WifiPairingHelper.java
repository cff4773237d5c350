package com.torterex.wsdk.domain.camera.network.wifipair;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.SingleConnectionHttpClient;

import java.nio.charset.Charset;

/**
 * Pairs the phone with a gpControl camera over Wi-Fi by sending the PIN the camera shows:
 * /gp/gpControl/command/wireless/pair?pin=... The camera answers 200 once paired, or when it is
 * not in pairing mode at all, and 403 while it waits in pairing mode for the right PIN.
 */
public class WifiPairingHelper {

    private static final String TAG = WifiPairingHelper.class.getSimpleName();
    private static final int TIMEOUT_MS = 5000;

    private final IHttpClient mHttpClient;

    public WifiPairingHelper(Context context) {
        mHttpClient = SingleConnectionHttpClient.Instance;
    }

    /**
     * @param pin        the PIN shown on the camera; "0" only asks whether pairing is needed
     * @param macAddress the camera's Wi-Fi MAC address, for the log
     * @param ipAddress  the camera's address
     */
    public WifiPairingResult pair(String pin, String macAddress, String ipAddress) {
        String url = "http://" + ipAddress + "/gp/gpControl/command/wireless/pair?pin=" + Uri.encode(pin);
        try {
            Pair<byte[], Integer> response = mHttpClient.sendGETHttpResponse(url, TIMEOUT_MS);
            Log.d(TAG, "pair " + macAddress + ": " + response.second);
            return new WifiPairingResult(response.second, new String(response.first, Charset.forName("UTF-8")));
        } catch (Exception e) {
            Log.w(TAG, "pair " + macAddress + ": " + e);
            return new WifiPairingResult(-1, String.valueOf(e.getMessage()));
        }
    }

    public static class WifiPairingResult {
        /** The HTTP status of the camera's answer, -1 if there was none. */
        public final int httpStatus;
        /** The camera's answer, or the error. */
        public final String message;

        WifiPairingResult(int httpStatus, String message) {
            this.httpStatus = httpStatus;
            this.message = message;
        }

        public boolean isInPairingMode() {
            return httpStatus == 403;
        }
    }
}
