// Stand-in for ijkplayer's example IjkVideoView (tv.danmaku.ijk.media.example.widget.media, not served):
// a video view over Android's own MediaPlayer drawing on a TextureView, with ijk's calls: listeners,
// start/pause/seek before or after preparing, volume, rotation and fit (0) or fill (1) aspect.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = "IjkVideoView";

    private final RenderView renderView;
    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;
    private boolean playWhenPrepared;
    private int seekWhenPrepared;
    private float volume = 1;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnInfoListener infoListener;

    /** The player as the listeners see it. */
    private final IMediaPlayer mediaPlayer = new IMediaPlayer() {
        @Override
        public int getVideoWidth() {
            return player != null ? player.getVideoWidth() : 0;
        }

        @Override
        public int getVideoHeight() {
            return player != null ? player.getVideoHeight() : 0;
        }

        @Override
        public void setVolume(float leftVolume, float rightVolume) {
            if (player != null) {
                player.setVolume(leftVolume, rightVolume);
            }
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new RenderView(context);
        renderView.setSurfaceTextureListener(this);
        addView(renderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setVideoPath(String path) {
        release(false);
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                renderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                mp.setVolume(volume, volume);
                if (preparedListener != null) {
                    preparedListener.onPrepared(mediaPlayer);
                }
                if (seekWhenPrepared > 0) {
                    mp.seekTo(seekWhenPrepared);
                    seekWhenPrepared = 0;
                }
                if (playWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                renderView.setVideoSize(width, height);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playWhenPrepared = false;
                if (completionListener != null) {
                    completionListener.onCompletion(mediaPlayer);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(mediaPlayer, what, extra);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors are only logged and marked handled here; ijkplayer's example view also
                // reports them to an error listener set with setOnErrorListener, which this stub
                // does not offer.
                Log.e(TAG, "Playback error " + what + ", " + extra);
                return true;
            }
        });
        try {
            player.setDataSource(getContext(), Uri.parse(path));
            player.setSurface(surface);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot open " + path, e);
        }
    }

    public void start() {
        playWhenPrepared = true;
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int millis) {
        if (prepared) {
            player.seekTo(millis);
        } else {
            seekWhenPrepared = millis;
        }
    }

    /** Milliseconds played, 0 until prepared. */
    public int getCurrentPosition() {
        MediaPlayer current = player;
        return prepared && current != null ? current.getCurrentPosition() : 0;
    }

    /** Milliseconds, -1 until prepared. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (prepared) {
            player.setVolume(volume, volume);
        }
    }

    public void stopPlayback() {
        if (prepared) {
            player.stop();
        }
        release(true);
    }

    /** Frees the player; clearTargetState also drops a pending start. */
    public void release(boolean clearTargetState) {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        if (clearTargetState) {
            playWhenPrepared = false;
        }
    }

    /**
     * This stub frees the player and clears its prepared state, so playback cannot go on without a
     * new setVideoPath; ijkplayer's example view only detaches the display and keeps the player.
     */
    public void releaseWithoutStop() {
        release(false);
    }

    public RenderView getRenderView() {
        return renderView;
    }

    /**
     * Switches only between fit (0) and fill (1) here; the example view's toggleAspectRatio cycles
     * through more modes, such as wrap content and 16:9.
     */
    public void toggleAspectRatio() {
        renderView.setAspectRatio(renderView.aspectRatio == 0 ? 1 : 0);
    }

    public void setVideoRotation(int degrees) {
        renderView.setVideoRotation(degrees);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /** The picture: sized to fit (0) or fill (1) the view at the video's aspect, turned by its rotation. */
    public static class RenderView extends TextureView {
        private int videoWidth;
        private int videoHeight;
        private int videoRotation;
        private int aspectRatio;

        RenderView(Context context) {
            super(context);
        }

        public void setAspectRatio(int aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }

        void setVideoSize(int width, int height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }

        void setVideoRotation(int degrees) {
            videoRotation = degrees;
            setRotation(degrees);
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (videoWidth == 0 || videoHeight == 0 || width == 0 || height == 0) {
                setMeasuredDimension(width, height);
                return;
            }
            boolean turned = videoRotation % 180 != 0;
            float shownWidth = turned ? videoHeight : videoWidth;
            float shownHeight = turned ? videoWidth : videoHeight;
            float fit = Math.min(width / shownWidth, height / shownHeight);
            float fill = Math.max(width / shownWidth, height / shownHeight);
            float scale = aspectRatio == 1 ? fill : fit;
            int scaledWidth = Math.round(shownWidth * scale);
            int scaledHeight = Math.round(shownHeight * scale);
            // the view is drawn turned about its centre, so its own sides swap when turned
            setMeasuredDimension(turned ? scaledHeight : scaledWidth, turned ? scaledWidth : scaledHeight);
        }
    }
}
