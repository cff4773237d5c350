/*
 * Configures an H.264 encoder from MediaCodecFormat and adapts each camera frame before handing it
 * to the shared encode path in BaseMediaCodecImpl. When the color format is semi-planar YUV420,
 * native code converts every frame from NV21 to NV12, scaling it from the camera size to the
 * encoder size when resize is set. For any other format, frames are only scaled, and only when
 * resize is set. The resize flag and both sizes come from MediaCodecFormat.
 */
package com.sg.evnotec.mediacodec;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.sg.evnotec.Logger;
import com.sg.evnotec.NativeMethods;
import com.sg.evnotec.callbacks.OnDataEncodedListener;
import com.sg.evnotec.datatypes.RawData;

import java.io.IOException;

public class VideoCodecImpl extends BaseMediaCodecImpl {
    VideoCodecImpl(MediaCodecFormat mediaCodecFormat, int SDKVersion) throws IOException {
        mMediaCodec = MediaCodec.createEncoderByType("video/avc");
        this.mMediaCodecFormat = mediaCodecFormat;
        this.mSDKVersion = SDKVersion;
        // The input wait is two frame intervals: at 30 fps the divisor is 15, giving 66666
        // microseconds.
        this.mTimeoutUs = 1000000 / (mMediaCodecFormat.frameRate >> 1);
    }

    @Override
    public int configure() {
        int res = 0;

        Logger.d("MediaFormat.createVideoFormat");
        Logger.d("MediaFormat frameWidth " + mMediaCodecFormat.frameWidth);
        Logger.d("MediaFormat frameHeight " + mMediaCodecFormat.frameHeight);

        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", mMediaCodecFormat.frameWidth, mMediaCodecFormat.frameHeight);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mMediaCodecFormat.videoBitRate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mMediaCodecFormat.frameRate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mMediaCodecFormat.colorFormat);
        // Requests a key frame every second.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        try {
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Same failure code as the audio encoder; 0 means configured.
            res = 7;
        }
        return res;
    }

    @SuppressLint("NewApi")
    @Override
    public int encode(RawData rawData, OnDataEncodedListener onDataEncodedListener) {
        // Only this branch converts every frame; other color formats are passed on untouched
        // unless resize is set.
        if (mMediaCodecFormat.colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            if (mMediaCodecFormat.resize) {
                // Sizes go camera first, then encoder; dataLength is taken from the returned array
                // so queueInputBuffer copies the whole converted frame.
                rawData.data = NativeMethods.convertWithResizeNV21ToNV12(
                        rawData.data,
                        rawData.data.length,
                        mMediaCodecFormat.cameraFrameWidth,
                        mMediaCodecFormat.cameraFrameHeight,

                        mMediaCodecFormat.frameWidth,
                        mMediaCodecFormat.frameHeight);
                rawData.dataLength = rawData.data.length;
            } else {
                rawData.data = NativeMethods.convertNV21ToNV12(
                        rawData.data,
                        rawData.data.length,

                        mMediaCodecFormat.frameWidth,
                        mMediaCodecFormat.frameHeight);
            }
        } else {
            if (mMediaCodecFormat.resize) {
                // Scaling only, for encoders using another color format; dataLength again follows
                // the returned array.
                rawData.data = NativeMethods.resize(
                        rawData.data,
                        rawData.data.length,

                        mMediaCodecFormat.cameraFrameWidth,
                        mMediaCodecFormat.cameraFrameHeight,

                        mMediaCodecFormat.frameWidth,
                        mMediaCodecFormat.frameHeight);
                rawData.dataLength = rawData.data.length;
            }
        }
        // The adapted frame goes through the shared input-queue and output-drain logic.
        return super.encode(rawData, onDataEncodedListener);
    }
}
