/*
 * Declares a one-method readiness callback, with EMPTY as a shared instance that does nothing.
 */
package com.torterex.media.player.contract;

public interface OnPlaybackReadyListener {

    void onReady();

    /** Base implementation. */
    static final OnPlaybackReadyListener EMPTY = new OnPlaybackReadyListener() {
        @Override
        public void onReady() {
        }
    };
}
