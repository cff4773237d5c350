// Stand-in for ExoPlayer 1's TrackRenderer (com.google.android.exoplayer, not served; the player is
// not rebuilt): one track's renderer as a player drives it: prepare, doSomeWork until it has ended,
// release.
package com.google.android.exoplayer;

public abstract class TrackRenderer {

    public abstract void prepare() throws ExoPlaybackException;

    public abstract void doSomeWork(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException;

    public abstract boolean isEnded();

    public abstract void release();
}
