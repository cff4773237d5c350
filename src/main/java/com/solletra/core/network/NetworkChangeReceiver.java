/*
 * On each broadcast it reads a status code from NetworkUtil, where 0 means no connection, and
 * relays it as local broadcasts. It sends NETWORK_UNAVAILABLE or NETWORK_AVAILABLE, then
 * NETWORK_STATUS_CHANGE with a boolean AVAILABLE extra. For a connectivity action with status 1 on
 * API 21 or later, it waits two seconds and runs a GoProManager with itself as the callback. That
 * result becomes GO_PRO_AVAILABLE or GO_PRO_UNAVAILABLE. isOnline is a separate static check of
 * internet capability on the active network.
 */
package com.solletra.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

/**
 * This {@link BroadcastReceiver} captures changes in network connectivity and opens or closes the web
 * socket port accordingly
 */
public class NetworkChangeReceiver extends BroadcastReceiver implements GoProManagerCallback {
    /**
     * Stored from the latest onReceive and used later by the delayed check and the callbacks;
     * success skips broadcasting while it is null.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        int status = NetworkUtil.getConnectivityStatusString(context);
        boolean hasConnection = status != 0;
        if (status == 0) {
            closeWebSocket(context);
        } else {
            openWebSocket(context);
        }
        Intent statusChangeIntent = new Intent("NETWORK_STATUS_CHANGE");
        statusChangeIntent.putExtra("AVAILABLE", hasConnection);
        LocalBroadcastManager.getInstance(context).sendBroadcast(statusChangeIntent);

        // Start to listen for gopro network, if wifi connection occurs
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (status == 1
                    && Build.VERSION.SDK_INT >= 21) {
                checkForGoPro();
            }
        }
    }

    /**
     * On API 23 and later it requires the active network to report the internet capability, and
     * missing capabilities give false; before that it only requires a connected active
     * NetworkInfo.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean připojeno = true;

        if (Build.VERSION.SDK_INT >= 23) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities == null ||
                    (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))) {
                připojeno = false;
            }
        } else if (netInfo == null || !netInfo.isConnected()) {
            připojeno = false;
        }

        return připojeno;
    }

    private void checkForGoPro() {
        // The probe starts 2000 ms later on the main thread, using whatever context the receiver
        // holds at that moment.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The application context is passed because GoProManager keeps its context for as
                // long as its network request lives.
                GoProManager mConnectionManager = new GoProManager(context.getApplicationContext());
                mConnectionManager.checkConnection(NetworkChangeReceiver.this);
            }
        }, 2000);

    }

    private void openWebSocket(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("NETWORK_AVAILABLE"));

    }

    private void closeWebSocket(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("NETWORK_UNAVAILABLE"));
    }

    @Override
    public void success() {
        if (context != null)
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("GO_PRO_AVAILABLE"));
    }

    @Override
    public void fail() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("GO_PRO_UNAVAILABLE"));
    }
}
