// Stand-in for ExoPlayer 1's DefaultBandwidthMeter (com.google.android.exoplayer.upstream, not served;
// the player is not rebuilt): measures each transfer that a data source reports and posts it to its
// listener, if it has one.
package com.google.android.exoplayer.upstream;

import android.os.Handler;
import android.os.SystemClock;

public final class DefaultBandwidthMeter {

    public interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitsPerSecond);
    }

    private final Handler eventHandler;
    private final EventListener eventListener;
    private long startMs;
    private long bytes;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    synchronized void onTransferStart() {
        startMs = SystemClock.elapsedRealtime();
        bytes = 0;
    }

    synchronized void onBytesTransferred(int count) {
        bytes += count;
    }

    synchronized void onTransferEnd() {
        final int elapsedMs = (int) (SystemClock.elapsedRealtime() - startMs);
        final long transferred = bytes;
        if (eventHandler != null && eventListener != null && elapsedMs > 0) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBandwidthSample(elapsedMs, transferred, transferred * 8000 / elapsedMs);
                }
            });
        }
    }
}
