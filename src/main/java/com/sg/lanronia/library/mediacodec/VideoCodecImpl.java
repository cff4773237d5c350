/*
 * H.264 decoder that renders straight to its surface and paces output by presentation timestamps.
 * configure builds the format from frameWidth, frameHeight and byteBuffer as csd-0, and must run
 * before start. Without a surface, decode does nothing and reports 0. After each queued packet,
 * every ready output buffer is drained, each first waiting in calcWait until its timestamp is due.
 */
package com.sg.lanronia.library.mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.sg.lanronia.library.Logger;
import com.sg.lanronia.library.datatypes.EncodedData;

import java.io.IOException;

public class VideoCodecImpl extends BaseMediaCodecImpl {

    private long mPrevMonoUsec;
    private long mPrevPresentUsec;
    private boolean mLoopReset;

    private final boolean surfaceIsSet;

    public VideoCodecImpl(MediaCodecFormat mediaCodecFormat, int SDKVersion) throws IOException {
        super(SDKVersion);
        mMediaCodec = MediaCodec.createDecoderByType("video/avc");
        mMediaCodecFormat = mediaCodecFormat;
        surfaceIsSet = mMediaCodecFormat.surface != null;
        // 16666 µs, about one frame at 60 fps, is the wait for a free input buffer.
        mTimeoutUs = 16666;
    }

    @Override
    public int configure() {
        int res = 0;
        MediaFormat newFormat = MediaFormat.createVideoFormat("video/avc", mMediaCodecFormat.frameWidth,
                mMediaCodecFormat.frameHeight);
        newFormat.setByteBuffer("csd-0", mMediaCodecFormat.byteBuffer);
        try {
            mMediaCodec.configure(newFormat, mMediaCodecFormat.surface, null, 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            res = 7;
        }
        return res;
    }

    @Override
    public int decode(EncodedData dataIn) {
        return surfaceIsSet ? super.decode(dataIn) : 0;
    }

    protected void dequeueOutputBuffer() {
        while (mIsStreaming) {
            // Timeout 0 only polls; a negative result means nothing is ready and ends the drain.
            index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 0);
            if (index >= 0) {
                calcWait(mBufferInfo.presentationTimeUs);

                // Passing true renders the buffer to the surface.
                mMediaCodec.releaseOutputBuffer(index, true);
            } else {
                break;
            }
        }
    }

    protected void calcWait(long usec) {
        // A zero clock marks the first frame, which anchors both clocks and shows without waiting.
        if (mPrevMonoUsec == 0) {
            mPrevMonoUsec = System.nanoTime() / 1000;
            mPrevPresentUsec = usec;
        } else {
            // if we've rewound, reset the clock
            if (mLoopReset) {
                mPrevPresentUsec = usec - (1000000 / 30);
                mLoopReset = false;
            }
            long frameDelta = usec - mPrevPresentUsec;
            if (frameDelta < 0) {
                Logger.w("Weird, video times went backward");
                frameDelta = 0;
            } else if (frameDelta == 0) {
                Logger.i("Warning: current frame and previous frame had same timestamp");
            } else if (frameDelta > 10000000) {
                Logger.i("Inter-frame pause was " + (frameDelta / 1000000) + "sec, capping at 5 sec");
                frameDelta = 5000000;
            }
            // Example: frames 33,333 µs apart are due 33,333 µs after the previous wall-clock
            // slot; the loop sleeps until within 100 µs of it.
            long desiredUsec = mPrevMonoUsec + frameDelta;
            long nowUsec = System.nanoTime() / 1000;
            while (nowUsec < (desiredUsec - 100) && mIsStreaming) {
                // sleep in chunks of at most 0.5 sec so a stop request is noticed quickly
                long sleepTimeUsec = desiredUsec - nowUsec;
                if (sleepTimeUsec > 500000) {
                    sleepTimeUsec = 500000;
                }
                try {
                    // Splits microseconds into millis and nanos: 1234 µs sleeps 1 ms plus 234,000
                    // ns.
                    Thread.sleep(sleepTimeUsec / 1000, (int) (sleepTimeUsec % 1000) * 1000);
                } catch (InterruptedException ex) {
                    // ignore
                }
                nowUsec = System.nanoTime() / 1000;
            }

            // Advancing by frameDelta rather than to now keeps the schedule fixed, so frames after
            // a late one wait less and catch up.
            mPrevMonoUsec += frameDelta;
            mPrevPresentUsec += frameDelta;
        }
    }
}
