package com.solletra;

import android.content.Context;

import com.solletra.core.network.NetworkUtil;

/**
 * Whether the device can reach the network before an upload is started.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.getConnectivityStatusString(context) != 0;
    }
}
