/*
 * A MediaCodec video renderer that decodes the stream as usual but sends to the surface only the
 * output buffer whose presentation timestamp equals a requested frame time, and drops every other
 * decoded buffer. The target time is held in an AtomicLong, so setFrameTimeUs can be called from
 * another thread while the renderer thread reads it. Each input format change is passed to a
 * TrackRendererPreparedListener after the superclass has handled it.
 */
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleSource;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

class VideoFrameTrackRenderer extends MediaCodecVideoTrackRenderer {
    /**
     * Set to Long.MIN_VALUE in the constructor, so until setFrameTimeUs runs, only a buffer
     * stamped with exactly that value would be rendered.
     */
    private final AtomicLong mFrameTimeUs = new AtomicLong();
    private final TrackRendererPreparedListener mTrackRendererPreparedListener;

    public VideoFrameTrackRenderer(Context context, SampleSource source,
                                   MediaCodecSelector mediaCodecSelector, int videoScalingMode,
                                   long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
                                   int maxDroppedFrameCountToNotify,
                                   TrackRendererPreparedListener trackRendererPreparedListener) {
        super(context, source, mediaCodecSelector, videoScalingMode, allowedJoiningTimeMs,
                eventHandler, eventListener, maxDroppedFrameCountToNotify);
        mFrameTimeUs.set(Long.MIN_VALUE);
        mTrackRendererPreparedListener = trackRendererPreparedListener;
    }

    public void setFrameTimeUs(long timeUs) {
        mFrameTimeUs.set(timeUs);
    }

    @Override
    protected void onInputFormatChanged(MediaFormatHolder holder) throws ExoPlaybackException {
        // The superclass handles the new format first; only then is the listener given
        // holder.format. This repeats on every later format change, not just the first.
        super.onInputFormatChanged(holder);
        Log.d("VideoFrameTrackRenderer", "onInputFormatChanged()");
        mTrackRendererPreparedListener.onTrackRendererPrepared(holder.format);
    }

    // Renders only the frame at the requested time and skips all others
    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec,
                                          ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex,
                                          boolean shouldSkip) {
        long presentationTimeUs = bufferInfo.presentationTimeUs;
        // The match must be exact. With a target of 66,733 µs, the buffer stamped 66,733 is
        // rendered and those stamped 33,366 and 100,100 are skipped. A target that falls between
        // two timestamps renders nothing.
        if (presentationTimeUs == mFrameTimeUs.get()) {
            renderOutputBuffer(codec, bufferIndex);
        } else {
            skipOutputBuffer(codec, bufferIndex);
        }

        // Returning true for both branches tells the superclass the buffer was consumed, so it
        // moves on to the next buffer. positionUs and shouldSkip are not consulted.
        return true;
    }

    public interface TrackRendererPreparedListener {
        void onTrackRendererPrepared(MediaFormat format);
    }
}
