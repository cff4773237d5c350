/*
 * Probes whether a GoPro camera answers on a Wi-Fi network. checkConnection stores the callback
 * and asks the system for a Wi-Fi network. The first time one becomes available, it is kept in
 * sWifiNetwork and a background thread sends a HEAD request to the camera through it. A 200 reply
 * calls success, an exception broadcasts GO_PRO_UNAVAILABLE, and losing the network calls fail.
 * callback, mReceiver and sWifiNetwork are shared between the system callback and the probe
 * thread, so checkConnection must run before either uses them.
 */
package com.solletra.core.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.torterex.common.GPCommon;

import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

public class GoProManager {

    private static final String TAG = GoProManager.class.getSimpleName();
    /**
     * Action of the local broadcast sent when the probe throws; NetworkChangeReceiver.fail sends
     * the same literal.
     */
    public static String GO_PRO_UNAVAILABLE = "GO_PRO_UNAVAILABLE";

    private final Context context;
    private GoProManagerCallback callback;
    private ConnectivityManager.NetworkCallback wifiCallback;
    /**
     * Set on the first onAvailable so that only one probe thread starts; onLost clears it, which
     * lets a later onAvailable probe again.
     */
    private boolean isWifiSocketBinded;
    private Network sWifiNetwork;

    private Receiver mReceiver;

    public GoProManager(Context context) {
        this.context = context;
    }

    public void checkConnection(GoProManagerCallback callback) {
        this.callback = callback;
        mReceiver = new Receiver();
        // On API 23 without permission to write system settings, no network is requested and the
        // callback is never called.
        if (Build.VERSION.SDK_INT == 23 && !Settings.System.canWrite(context)) {
            Timber.e("do nothing");
        } else {
            Timber.e("requestWiFiCallback");
            requestWiFiCallback();
        }
    }

    private class Receiver implements Runnable {

        @Override
        public void run() {
            try {
                URL url = new URL("http://" + GPCommon.CAMERA_HOST + ":8080/gp/gpControl/execute?p1=gpStream&a1=proto_v2&c1=restart");
                // Opening the connection through sWifiNetwork sends it over that Wi-Fi network
                // even when another network is the default.
                HttpURLConnection urlConnection = (HttpURLConnection) sWifiNetwork.openConnection(url);
                urlConnection.setRequestMethod("HEAD");
                // A camera that does not accept within 1000 ms throws, which leads to the catch
                // and the unavailable broadcast.
                urlConnection.setConnectTimeout(1000);
                Timber.e("urlConnection.getResponseCode() " + urlConnection.getResponseCode());
                // Any other status code neither calls success nor broadcasts.
                if (urlConnection.getResponseCode() == 200)
                    callback.success();
            } catch (Exception e) {
                Timber.e(e.getMessage());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(GO_PRO_UNAVAILABLE));
            } finally {
                // After the probe, whatever its result, the network request is released on the
                // main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE );
                                     if( Build.VERSION.SDK_INT >= 21 ) {
                                         cm.unregisterNetworkCallback( wifiCallback );
                                     }
                                 }
                             });
            }
        }
    }

    private void requestWiFiCallback() {
        wifiCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                if (isWifiSocketBinded == false) {
                    // First time the requested Wi-Fi network becomes available
                    isWifiSocketBinded = true;
                    sWifiNetwork = network;
                    Thread mReceiverThread = new Thread(mReceiver);
                    mReceiverThread.start();
                }
            }

            @Override
            public void onLost(Network network) {
                Timber.e("onLost");
                isWifiSocketBinded = false;
                super.onLost(network);
                // fail can follow an earlier success if the network drops while the callback is
                // still registered.
                callback.fail();
            }
        };
        NetworkRequest.Builder reqWifi = new NetworkRequest.Builder();
        // Network requests include the internet capability by default; removing it lets a Wi-Fi
        // network without internet access, such as a camera's, match.
        reqWifi.removeCapability( NetworkCapabilities.NET_CAPABILITY_INTERNET );
        reqWifi.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.requestNetwork(reqWifi.build(), wifiCallback);
    }


}
