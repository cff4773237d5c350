// Stand-in for ExoPlayer 1's SampleSource (com.google.android.exoplayer, not served; the player is not
// rebuilt): the samples of one track, in decoding order, for a renderer.
package com.google.android.exoplayer;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface SampleSource {

    /** Loads the stream and returns the format of the track. */
    MediaFormat prepare() throws IOException;

    /**
     * Writes the next sample into the buffer, and its offset, size, time and flags into info.
     * Returns false at the end of the stream.
     */
    boolean readSample(ByteBuffer buffer, MediaCodec.BufferInfo info) throws IOException;
}
