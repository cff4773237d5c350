package com.torterex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

public class GPBroadcastUtils {

    /**
     * Unregisters a receiver from the app's LocalBroadcastManager. A receiver that is not
     * registered, or a null one, is ignored.
     */
    public static void safeUnregisterLocalBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.w("GPBroadcastUtils", "receiver was not registered: " + receiver);
        }
    }
}
