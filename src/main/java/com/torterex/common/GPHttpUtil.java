package com.torterex.common;

public class GPHttpUtil {

    /**
     * True for every 2xx HTTP status code.
     */
    public static boolean isSuccess(int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }
}
