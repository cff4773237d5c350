// Stand-in for ExoPlayer 1's MediaFormatHolder (com.google.android.exoplayer, not served; the player
// is not rebuilt): carries the format a source has read to the renderer.
package com.google.android.exoplayer;

public final class MediaFormatHolder {

    public MediaFormat format;
}
