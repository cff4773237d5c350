/*
 * Declares a callback for new video dimensions and their width and height ratios; EMPTY is a
 * shared instance that ignores every change.
 */
package com.torterex.media.player.contract;

public interface IVideoSizeListener {

    void onVideoSizeChanged(int width, int height, float widthRatio, float heightRatio);

    /** Base implementation. */
    static final IVideoSizeListener EMPTY = new IVideoSizeListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, float widthRatio, float heightRatio) {
        }
    };

}
