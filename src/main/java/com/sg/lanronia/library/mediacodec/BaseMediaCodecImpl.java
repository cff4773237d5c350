/*
 * Shared decode path over an Android MediaCodec that a subclass must create and assign before any
 * call here. decode takes one input buffer, copies the packet in, queues it, then drains output
 * through the subclass's dequeueOutputBuffer. Status 0 means success, 7 means no input buffer
 * freed within mTimeoutUs, and -1 means the codec threw IllegalStateException. mIsStreaming starts
 * true; setStopStreamingState clears it so subclass loops can exit.
 */
package com.sg.lanronia.library.mediacodec;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.os.Build;

import com.sg.lanronia.library.datatypes.EncodedData;

import java.nio.ByteBuffer;

abstract class BaseMediaCodecImpl implements BaseMediaCodec {
    /**
     * Shared by the input and output dequeues; each call overwrites it.
     */
    protected int index;
    protected MediaCodec mMediaCodec;
    protected MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    protected MediaCodecFormat mMediaCodecFormat;
    protected volatile boolean mIsStreaming;
    protected final int SDK_VERSION;
    protected long mTimeoutUs;

    protected BaseMediaCodecImpl(int SDKVersion) {
        SDK_VERSION = SDKVersion;
        mIsStreaming = true;
    }

    public int start() {
        mMediaCodec.start();
        return 0;
    }

    public int stop() {
        mMediaCodec.stop();
        return 0;
    }

    public int release() {
        mMediaCodec.release();
        return 0;
    }

    @SuppressLint("NewApi")
    public int decode(EncodedData dataIn) {
        try {
            index = mMediaCodec.dequeueInputBuffer(mTimeoutUs);
            if (index < 0) {
                dequeueOutputBuffer();
                return 7;
            }
            // getInputBuffer(index) needs API 21, so older SDKs index the buffer array instead.
            if (SDK_VERSION < Build.VERSION_CODES.LOLLIPOP) {
                queueInputBuffer(mMediaCodec, mMediaCodec.getInputBuffers()[index], index, dataIn);
            } else {
                queueInputBuffer(mMediaCodec, mMediaCodec.getInputBuffer(index), index, dataIn);
            }
            dequeueOutputBuffer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    protected void queueInputBuffer(MediaCodec mediaCodec, ByteBuffer byteBuffer, int index, EncodedData data) {
        byteBuffer.clear();
        // Oversized packets are cut: 5000 bytes into a 4096-byte buffer queues only 4096.
        int minLength = Math.min(data.data.length, byteBuffer.remaining());
        byteBuffer.put(data.data, 0, minLength);
        mediaCodec.queueInputBuffer(index, 0, minLength, data.pts, data.encoderFlag);
    }

    protected abstract void dequeueOutputBuffer();

    @Override
    public void setStopStreamingState() {
        mIsStreaming = false;
    }
}
