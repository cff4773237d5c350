// Stand-in for ExoPlayer 1's MediaCodecVideoTrackRenderer (com.google.android.exoplayer, not served;
// the player is not rebuilt): feeds the samples of its source to a MediaCodec decoder made by the
// selector, and hands each decoded buffer to processOutputBuffer, which renders it to the surface or
// skips it. It neither joins nor drops late frames: allowedJoiningTimeMs and
// maxDroppedFrameCountToNotify are taken and not used.
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Only the decode-and-render loop of the library's renderer is kept here, with no seeking and no
 * handling of samples that are decoded but not shown.
 */
public abstract class MediaCodecVideoTrackRenderer extends TrackRenderer {

    /** Told, on the event handler's thread, of each buffer rendered to the surface. */
    public interface EventListener {
        void onDrawnToSurface(Surface surface, long presentationTimeUs);
    }

    private static final long TIMEOUT_US = 10000;

    private final SampleSource source;
    private final MediaCodecSelector mediaCodecSelector;
    private final int videoScalingMode;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final MediaCodec.BufferInfo sampleInfo = new MediaCodec.BufferInfo();
    private final MediaCodec.BufferInfo outputInfo = new MediaCodec.BufferInfo();
    private Surface surface;
    private MediaCodec codec;
    private int outputIndex = -1;
    private boolean inputEnded;
    private boolean outputEnded;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
                                        int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler,
                                        EventListener eventListener, int maxDroppedFrameCountToNotify) {
        this.source = source;
        this.mediaCodecSelector = mediaCodecSelector;
        this.videoScalingMode = videoScalingMode;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** The surface that decoders configured from now on render to. */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void prepare() throws ExoPlaybackException {
        MediaFormatHolder holder = new MediaFormatHolder();
        try {
            holder.format = source.prepare();
        } catch (IOException e) {
            throw new ExoPlaybackException(e);
        }
        onInputFormatChanged(holder);
    }

    protected void onInputFormatChanged(MediaFormatHolder holder) throws ExoPlaybackException {
        release();
        try {
            codec = mediaCodecSelector.createDecoder(holder.format.mimeType);
            codec.configure(holder.format.getFrameworkMediaFormat(), surface, null, 0);
            codec.setVideoScalingMode(videoScalingMode);
            codec.start();
        } catch (IOException | RuntimeException e) {
            throw new ExoPlaybackException(e);
        }
    }

    @Override
    public void doSomeWork(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        try {
            if (!inputEnded) {
                feedInput();
            }
            if (outputIndex < 0) {
                outputIndex = codec.dequeueOutputBuffer(outputInfo, TIMEOUT_US);
            }
            if (outputIndex < 0) {
                return;
            }
            boolean last = (outputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            if (last && outputInfo.size == 0) {
                codec.releaseOutputBuffer(outputIndex, false);
            } else if (!processOutputBuffer(positionUs, elapsedRealtimeUs, codec, codec.getOutputBuffer(outputIndex),
                    outputInfo, outputIndex, false)) {
                return;
            }
            outputIndex = -1;
            outputEnded = last;
        } catch (IOException | RuntimeException e) {
            throw new ExoPlaybackException(e);
        }
    }

    private void feedInput() throws IOException {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = codec.getInputBuffer(index);
        buffer.clear();
        if (source.readSample(buffer, sampleInfo)) {
            codec.queueInputBuffer(index, sampleInfo.offset, sampleInfo.size, sampleInfo.presentationTimeUs,
                    sampleInfo.flags);
        } else {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            inputEnded = true;
        }
    }

    /** Renders or skips the buffer; returns false to be handed the same buffer again later. */
    protected abstract boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec,
                                                   ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo,
                                                   int bufferIndex, boolean shouldSkip);

    protected void renderOutputBuffer(MediaCodec codec, int bufferIndex) {
        codec.releaseOutputBuffer(bufferIndex, true);
        final Surface drawnTo = surface;
        final long presentationTimeUs = outputInfo.presentationTimeUs;
        // The listener here hears of every rendered buffer, whereas the library reports only the
        // first frame drawn to each new surface.
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrawnToSurface(drawnTo, presentationTimeUs);
                }
            });
        }
    }

    protected void skipOutputBuffer(MediaCodec codec, int bufferIndex) {
        codec.releaseOutputBuffer(bufferIndex, false);
    }

    @Override
    public boolean isEnded() {
        return outputEnded;
    }

    @Override
    public void release() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }
}
