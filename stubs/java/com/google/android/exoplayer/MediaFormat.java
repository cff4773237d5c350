// Stand-in for ExoPlayer 1's MediaFormat (com.google.android.exoplayer, not served; the player is not
// rebuilt): the format of a video track as the extractor reads it, and the framework format that a
// MediaCodec decoder is configured with.
package com.google.android.exoplayer;

import java.nio.ByteBuffer;
import java.util.List;

public final class MediaFormat {

    public final String mimeType;
    public final long durationUs;
    public final int width;
    public final int height;
    /** Codec-specific data (H.264: the sequence and the picture parameter sets, behind start codes). */
    public final List<byte[]> initializationData;

    public MediaFormat(String mimeType, long durationUs, int width, int height, List<byte[]> initializationData) {
        this.mimeType = mimeType;
        this.durationUs = durationUs;
        this.width = width;
        this.height = height;
        this.initializationData = initializationData;
    }

    public android.media.MediaFormat getFrameworkMediaFormat() {
        android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat(mimeType, width, height);
        format.setLong(android.media.MediaFormat.KEY_DURATION, durationUs);
        for (int i = 0; i < initializationData.size(); i++) {
            format.setByteBuffer("csd-" + i, ByteBuffer.wrap(initializationData.get(i)));
        }
        return format;
    }
}
