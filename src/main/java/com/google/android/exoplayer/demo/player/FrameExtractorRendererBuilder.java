/*
 * Builds an ExoPlayer pipeline with one video renderer that reads an MP4 from a URI and shows only
 * the frame whose presentation time was requested. buildRenderers connects a URI data source, an
 * Mp4Extractor and an ExtractorSampleSource to a VideoFrameTrackRenderer, then gives the renderer
 * to the player. When that renderer reports its input format, the builder reads the video sample
 * table from the same extractor and passes it, with the format, to the VideoPreparedListener.
 * setFrameTimeUs forwards the chosen frame time to the renderer, so buildRenderers must run first.
 */
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class FrameExtractorRendererBuilder implements DemoPlayer.RendererBuilder, VideoFrameTrackRenderer.TrackRendererPreparedListener {

    /**
     * The buffer limit given to the sample source is this size times the segment count: 65,536 ×
     * 256 = 16,777,216 bytes (16 MiB).
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private final Context context;
    private final String userAgent;
    private final Uri uri;
    private final VideoPreparedListener videoPreparedListener;

    /**
     * Kept as a field because onTrackRendererPrepared must read the sample table from the same
     * extractor instance the sample source parsed.
     */
    private Mp4Extractor mp4Extractor;
    private VideoFrameTrackRenderer mVideoRenderer;

    public FrameExtractorRendererBuilder(Context context, String userAgent, Uri uri,
                                         VideoPreparedListener videoPreparedListener) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.videoPreparedListener = videoPreparedListener;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player.getMainHandler(), null);
        DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        mp4Extractor = new Mp4Extractor();
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,
                BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, mp4Extractor);
        // Allowed joining time is 5000 ms and dropped frames are reported every 50. The player
        // receives codec events, and this builder is the prepared listener.
        mVideoRenderer = new VideoFrameTrackRenderer(context, sampleSource,
                MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, player.getMainHandler(),
                player, 50, this);
        // The renderer array has four slots, but only the video slot at index 0 is filled; the
        // others stay null.
        TrackRenderer[] renderers = new TrackRenderer[4];
        renderers[0] = mVideoRenderer;
        player.onRenderers(renderers, bandwidthMeter);
    }

    @Override
    public void cancel() {
    }

    /**
     * Needs buildRenderers to have run first; before that mVideoRenderer is null.
     */
    public void setFrameTimeUs(long timeUs) {
        mVideoRenderer.setFrameTimeUs(timeUs);
    }

    @Override
    public void onTrackRendererPrepared(MediaFormat format) {
        // Any exception from reading the sample table is rethrown unchecked, so it reaches the
        // renderer's onInputFormatChanged caller instead of being lost.
        try {
            Mp4ExtractorReflector mp4ExtractorReflector = new Mp4ExtractorReflector(mp4Extractor);
            Mp4TrackSampleTable sampleTable = mp4ExtractorReflector.getVideoSampleTable();
            videoPreparedListener.onVideoPrepared(sampleTable, format);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public interface VideoPreparedListener {
        void onVideoPrepared(Mp4TrackSampleTable sampleTable, MediaFormat format);
    }
}
