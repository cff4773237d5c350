/*
 * Decoder settings; only surface comes from the constructor, the rest are assigned later.
 */
package com.sg.lanronia.library.mediacodec;

import android.view.Surface;

import java.nio.ByteBuffer;

public class MediaCodecFormat {
    public Surface surface;
    public ByteBuffer byteBuffer;
    public int frameWidth, frameHeight;

    public MediaCodecFormat(Surface surface) {
        this.surface = surface;
    }
}
