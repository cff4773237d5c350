/*
 * Maps a codec type to the matching encoder implementation, passing the format and SDK version
 * through. Constructing an encoder creates the platform codec, so its IOException reaches the
 * caller.
 */
package com.sg.evnotec.mediacodec;

import java.io.IOException;

public class CreateMediaCodecFactory {
    public enum MediaCodecType {
        VIDEO_CODEC,
        AUDIO_CODEC
    }

    public static BaseMediaCodec createMediaCodec(MediaCodecType mediaCodecType, MediaCodecFormat mediaCodecFormat, int SDKVersion) throws IOException {
        BaseMediaCodec baseMediaCodec = null;
        switch (mediaCodecType) {
            case VIDEO_CODEC:
                baseMediaCodec = new VideoCodecImpl(mediaCodecFormat, SDKVersion);
                break;
            case AUDIO_CODEC:
                baseMediaCodec = new AudioCodecImpl(mediaCodecFormat, SDKVersion);
                break;

            default:
                break;
        }
        // The encoder is returned unconfigured; configure and start must follow before encode.
        return baseMediaCodec;
    }
}
