package com.torterex.common;

import android.os.Build;

public class VersionUtil {

    /** Check if device is using Lollipop. */
    public static boolean hasLollipop() {
        // True on API level 21 and on every later level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
