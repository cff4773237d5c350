/*
 * Static helper that closes a stream without letting null or a close failure reach the caller.
 */
package com.torterex.common;

import java.io.Closeable;
import java.io.IOException;

public class GPStreamUtil {

    /**
     * Closes the stream, ignoring null and any IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // The failure is logged as a warning and then dropped, so the call never throws an
                // IOException.
                Log.w("GPStreamUtil", "closeQuietly: " + e.getMessage());
            }
        }
    }
}
