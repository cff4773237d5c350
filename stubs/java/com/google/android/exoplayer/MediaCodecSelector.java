// Stand-in for ExoPlayer 1's MediaCodecSelector (com.google.android.exoplayer, not served; the player
// is not rebuilt): makes the decoder a renderer uses for a MIME type.
package com.google.android.exoplayer;

import android.media.MediaCodec;

import java.io.IOException;

public interface MediaCodecSelector {

    /** The platform's default decoder for the type. */
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
        @Override
        public MediaCodec createDecoder(String mimeType) throws IOException {
            return MediaCodec.createDecoderByType(mimeType);
        }
    };

    MediaCodec createDecoder(String mimeType) throws IOException;
}
