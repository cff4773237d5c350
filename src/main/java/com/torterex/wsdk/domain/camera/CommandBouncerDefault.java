package com.torterex.wsdk.domain.camera;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps commands from flooding the camera's network: a command is bounced when the same command
 * key was let through less than MIN_INTERVAL_MS ago, e.g. a shutter button tapped twice.
 */
public class CommandBouncerDefault {

    static final long MIN_INTERVAL_MS = 300;

    private final Map<String, Long> mLastSentMs = new ConcurrentHashMap<>();

    public BouncerResult analyze(String commandKey, CameraFacade facade) {
        long now = SystemClock.elapsedRealtime();
        synchronized (mLastSentMs) {
            Long last = mLastSentMs.get(commandKey);
            if (last != null && now - last < MIN_INTERVAL_MS) {
                return new BouncerResult(true, commandKey + " was sent " + (now - last)
                        + " ms ago; wait " + MIN_INTERVAL_MS + " ms between the same commands");
            }
            mLastSentMs.put(commandKey, now);
        }
        return new BouncerResult(false, "");
    }

    public static class BouncerResult {
        public final boolean IsBounced;
        public final String Message;

        BouncerResult(boolean isBounced, String message) {
            IsBounced = isBounced;
            Message = message;
        }
    }
}
