/*
 * Builds an AAC-LC encoder from a MediaCodecFormat and configures it with that format's channel
 * count, bit rate and sample rate. Encoding is inherited from BaseMediaCodecImpl, which uses the
 * input wait set here. MediaCodec requires configure to succeed, then start, before encode is
 * called.
 */
package com.sg.evnotec.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

class AudioCodecImpl extends BaseMediaCodecImpl {

    AudioCodecImpl(MediaCodecFormat mediaCodecFormat, int SDKVersion) throws IOException {
        // Fails with IOException from the constructor when no AAC encoder can be created.
        mMediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        this.mMediaCodecFormat = mediaCodecFormat;
        this.mSDKVersion = SDKVersion;
        // One AAC frame holds 1024 samples, so the input wait is one frame duration in
        // microseconds (about 23219 at 44100 Hz).
        this.mTimeoutUs = 1024 * 1000000 / mMediaCodecFormat.sampleRate;
    }


    @Override
    public int configure() {
        int res = 0;
        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mMediaCodecFormat.channelCount);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mMediaCodecFormat.audioBitRate);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, mMediaCodecFormat.sampleRate);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        try {
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // 7 is returned as the failure code; 0 means the codec accepted the format.
            res = 7;
        }
        return res;
    }
}
