/*
 * Sends an in-process broadcast carrying the camera power state and reads that state back from a
 * received intent.
 */
package com.torterex.wsdk.domain.camera.status;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Contains actions used internally by GoPro
 */
public class GoProInternalActions {
    public static void sendPowerStateChange(Context context, boolean isPowerOn) {
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        Intent event = new Intent("gopro.intent.internal.action.POWER_STATE_CHANGED");
        event.putExtra("is_power_on", isPowerOn);
        mgr.sendBroadcast(event);
    }

    public static boolean isPowerOn(Intent broadcastIntent) {
        // A missing extra reads as powered off.
        return broadcastIntent.getBooleanExtra("is_power_on", false);
    }
}
