package com.google.android.exoplayer.demo.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

/**
 * Plays the renderers that its RendererBuilder makes once through, from the start of the stream to
 * its end, on a playback thread of its own. The video renderer draws to the surface; the listener is
 * told on the main thread of each frame drawn, of the end, or of an error.
 */
public class DemoPlayer implements MediaCodecVideoTrackRenderer.EventListener {

    /** Builds the renderers for a player and hands them to its onRenderers. */
    public interface RendererBuilder {
        void buildRenderers(DemoPlayer player);

        void cancel();
    }

    public interface Listener {
        void onFrameRendered(long presentationTimeUs);

        void onEnded();

        void onError(Exception e);
    }

    private final RendererBuilder rendererBuilder;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Surface surface;

    public DemoPlayer(RendererBuilder rendererBuilder, Listener listener) {
        this.rendererBuilder = rendererBuilder;
        this.listener = listener;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void prepare() {
        rendererBuilder.buildRenderers(this);
    }

    /** The builder's renderers (null where a track has none) start playing. */
    public void onRenderers(final TrackRenderer[] renderers, DefaultBandwidthMeter bandwidthMeter) {
        for (TrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecVideoTrackRenderer) {
                ((MediaCodecVideoTrackRenderer) renderer).setSurface(surface);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                play(renderers);
            }
        }, "DemoPlayer").start();
    }

    @Override
    public void onDrawnToSurface(Surface surface, long presentationTimeUs) {
        listener.onFrameRendered(presentationTimeUs);
    }

    private void play(TrackRenderer[] renderers) {
        try {
            for (TrackRenderer renderer : renderers) {
                if (renderer != null) {
                    renderer.prepare();
                }
            }
            long startUs = SystemClock.elapsedRealtime() * 1000;
            for (boolean ended = false; !ended; ) {
                long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
                ended = true;
                for (TrackRenderer renderer : renderers) {
                    if (renderer != null) {
                        renderer.doSomeWork(elapsedRealtimeUs - startUs, elapsedRealtimeUs);
                        ended &= renderer.isEnded();
                    }
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEnded();
                }
            });
        } catch (final ExoPlaybackException | RuntimeException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e);
                }
            });
        } finally {
            for (TrackRenderer renderer : renderers) {
                if (renderer != null) {
                    renderer.release();
                }
            }
        }
    }
}
