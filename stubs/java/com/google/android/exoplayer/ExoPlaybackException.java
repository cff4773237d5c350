// Stand-in for ExoPlayer 1's ExoPlaybackException (com.google.android.exoplayer, not served; the player
// is not rebuilt): what a renderer throws when its source or its decoder fails.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
