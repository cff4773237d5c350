// Stand-in for ExoPlayer 1's Allocator (com.google.android.exoplayer.upstream, not served; the player
// is not rebuilt): hands out the segments that a source loads its stream into.
package com.google.android.exoplayer.upstream;

public interface Allocator {

    byte[] allocate();
}
