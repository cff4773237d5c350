package com.torterex.media.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Common configuration for streaming.
 * <p>
 * udp_receive_supported: indicates if RTP/UDP is supported by the implementation.
 * The default is true.
 */
public class StreamingPreferences {

    public static boolean isUdpReceiveSupported(Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("udp_receive_supported", true);
    }
}
