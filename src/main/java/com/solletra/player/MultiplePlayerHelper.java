/*
 * Builds and drives a host video player and an optional picture-in-picture guest player inside a
 * caller-supplied RelativeLayout. An init method creates the host view and starts a 100 ms Timer.
 * For on-demand playback, each tick opens the debater whose start second the host has reached and
 * applies the newest host and guest rotations keyed before the host position. Rotation tables are
 * stored as millisecond keys on the host timeline, while live mode applies only the newest
 * rotation once. View work is posted to the UI thread because the timer runs on its own thread,
 * and onPause, onResume and onDestroy follow the activity lifecycle.
 */
package com.solletra.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseIntArray;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solletra.core.video.Debater;
import com.solletra.core.video.VideoInfo;

import java.util.Timer;
import java.util.TimerTask;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import timber.log.Timber;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

import static android.view.View.GONE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Represents an helper to create(init), pause, resume and release multiple players depending on the args inside the class architure.
 */
public class MultiplePlayerHelper implements IMediaPlayer.OnPreparedListener {

    private static final String TAG = MultiplePlayerHelper.class.getSimpleName();

    /**
     * The main live/on-demand stream view
     */
    private IjkVideoView videoView;

    /**
     * The player view, which the host and the debater will get released with.
     */
    private LinearLayout playerLayout;

    /**
     * Loading indicator shown over the host view until buffering ends.
     */
    private MaterialProgressBar progressBar;

    /**
     * The main activity which will be getting passed in the start.
     */
    private final Activity activity;

    /**
     * Specifies the content layout.
     */
    private final RelativeLayout content;

    /**
     * Specifies if it's a live stream or a on-demand stream, this will be used to determine whether the live streaming methods should be handled or not.
     */
    private boolean live;

    /**
     * Specifies the current debater stream
     */
    private Debater currentDebater;

    /**
     * Specifies the current debater rotation
     */
    private int currentDebaterRotation;

    /**
     * Specifies the current host rotation
     */
    private int currentHostRotation;

    /**
     * Specifies where to listen for some action happen in this player (the host view).
     *
     * @see PlayerListener
     */
    private PlayerListener listener;

    /**
     * Timer to store the current time, and then to sync the rotation if needed.
     */
    private Timer timer;

    /**
     * Contains the debaters.
     */
    private Debater[] debaters;

    /**
     * Contains all the host rotations.
     */
    private SparseIntArray hostRotations;

    /**
     * Contains all the debater rotations.
     */
    private SparseIntArray debaterRotations;

    /**
     * The picture-in-picture view of the current debater.
     */
    private IjkVideoView guestVideoView;

    /**
     * Determines the mode of displaying
     */
    private int mode;

    /**
     * Determines the current orientation of the phone
     */
    private int orientation;

    /**
     * Determines when to mute or unmute the player.
     */
    private boolean mute;

    /**
     * Host video size in pixels, 0 until the first rendering-start or buffering-end event; while
     * either is 0, updatePlayerLayout leaves the aspect ratio alone.
     */
    private int videoHeight;
    private int videoWidth;

    /**
     * Set by play() and cleared by pause() or by host completion when a listener is set; onResume
     * restarts the players only while it is true.
     */
    private boolean play;
    private boolean enabled;
    /**
     * Set by initSingleViewSmall so that displayGuest opens guests through addPipViewSmall instead
     * of addPipView.
     */
    private boolean small;
    /**
     * When true, rotateHost uses aspect mode 1 at every angle, not just at 90 and 270 degrees.
     */
    private boolean alwaysFill;

    /**
     * Gives the host and the guest the same volume, 0 when muted and 1 otherwise; players prepared
     * later are silenced by onPrepared, which reads the same flag.
     */
    public void setMuted(boolean mute) {
        this.mute = mute;

        if (videoView != null) try {
            videoView.setVolume(mute ? 0 : 1);
        } catch (NullPointerException ignored) {
        }

        if (guestVideoView != null) try {
            guestVideoView.setVolume(!mute ? 1 : 0);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * @param hostRotations The current rotations for video.
     */
    public void setHostRotations(VideoInfo.Rotation[] hostRotations) {
        // Keys are milliseconds, and a rotation at second 1 is moved to 0 so it applies from the
        // start; times {1, 5} become keys {0, 5000}.
        SparseIntArray hostArr = new SparseIntArray();
        for (VideoInfo.Rotation rotation : hostRotations) {
            int sec = rotation.getTime();
            if (sec == 1)
                sec = 0;
            hostArr.put(sec * 1000, rotation.getRotation());
        }

        if (isLive()) {
            // Keep only the rotation with the latest time.
            this.hostRotations = new SparseIntArray();

            // SparseIntArray keeps its keys ascending, so the loop ends on the largest key: keys
            // {0, 5000, 12000} give the rotation at 12000, and an empty input gives rotation 0.
            // The stored table stays empty, and the timer skips rotation lookups while live.
            int time = 0, rot = 0;
            for (int i = 0; i < hostArr.size(); i++) {
                int t = hostArr.keyAt(i);

                if (t >= time) {
                    time = t;
                    rot = hostArr.get(time);
                }
            }
            currentHostRotation = rot;
            Timber.i(currentHostRotation + " current rotation in beginning");
            rotateHost(currentHostRotation); // initial rotation
        } else {
            // On-demand playback keeps every entry, and the timer picks the one in effect for the
            // current host position.
            this.hostRotations = hostArr;
        }
    }

    public SparseIntArray getHostRotations() {
        return hostRotations;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setDebaters(Debater[] debaters) {
        this.debaters = debaters;
        // this will just add the last index, when live.
        if (isLive() && debaters != null && debaters.length > 0) {
            Debater forLive = debaters[debaters.length - 1];
            // A debater with a null or empty RTMP URL is skipped, so no guest view is opened by
            // this call.
            if (forLive.getRtmp_url() != null && !forLive.getRtmp_url().equals(""))
                addLiveDebater(forLive);
        }
    }

    /**
     * Applies only the newest guest rotation, as setHostRotations does when live, and applies it
     * at once to whichever guest view exists. With debaterRotations empty, the timer's lookup
     * finds nothing and keeps this rotation until a debater switch rebuilds the table.
     */
    public void setGuestRotation(VideoInfo.Rotation[] rotations) {
        SparseIntArray guestArr = new SparseIntArray();
        for (VideoInfo.Rotation rotation : rotations) {
            int sec = rotation.getTime();
            if (sec == 1)
                sec = 0;
            guestArr.put(sec * 1000, rotation.getRotation());
        }

        // Keep only the rotation with the latest time.
        debaterRotations = new SparseIntArray();

        int time = 0, rot = 0;
        for (int i = 0; i < guestArr.size(); i++) {
            int t = guestArr.keyAt(i);

            if (t >= time) {
                time = t;
                rot = guestArr.get(time);
            }
        }
        currentDebaterRotation = rot;
        Timber.i("current ###### " + currentDebater);

        rotateGuest(currentDebaterRotation); // initial rotation
    }


    /**
     * Makes the debater current and opens its stream from the beginning; displayGuest reads the
     * debater's URL later on the UI thread, so the debater must not be null.
     */
    public void setDebater(Debater debater) {
        // we want to store the current debater
        this.currentDebater = debater;
        displayGuest(0);
    }

    /**
     * @return host duration
     */
    public int getHostDuration() {
        return videoView.getDuration();
    }

    /**
     * s is in seconds. The host seeks to s × 1000 ms, any guest view is removed and the debater is
     * cleared, and then seekDebaterIfAvailable reopens a guest if s falls inside a debater's
     * interval.
     */
    public void seekTo(int s) {
        videoView.seekTo(s * 1000);
        if (guestVideoView != null) {
            deleteGuestView();
        }
        currentDebater = null;
        seekDebaterIfAvailable(s);
    }

    private void seekDebaterIfAvailable(int s) {
        if (debaters == null || debaters.length == 0) {
            return;
        }
        for (Debater debater : debaters) {
            // The seek position falls within this debater's interval.
            if (debater.getStartID() <= s && (debater.getDuration() + debater.getStartID()) >= s) {
                this.currentDebater = debater;
                // Offset into the debater's stream: with start 30, duration 20 and s = 35, the
                // check 30 ≤ 35 ≤ 50 holds and the guest opens 5000 ms in.
                int sec = (int) (s - debater.getStartID());
                SparseIntArray guestArr = new SparseIntArray();
                for (VideoInfo.Rotation rotation : currentDebater.getRotations()) {
                    int x = rotation.getTime();
                    if (x == 1)
                        x = 0;
                    // Guest rotation keys are shifted by the start so they sit on the host
                    // timeline: start 30 and rotation time 4 give key 34000, which matches the
                    // host positions the timer compares them with.
                    guestArr.put((int) (x * 1000 + (currentDebater.getStartID() * 1000L)), rotation.getRotation());
                }
                debaterRotations = guestArr;
                displayGuest(sec * 1000);
            }
        }
    }

    public void setAlwaysFill(boolean alwaysFill) {
        this.alwaysFill = alwaysFill;
    }

    /**
     * Only stores the activity and the container; nothing is shown until initSingleView or
     * initSingleViewSmall adds the host view.
     */
    public MultiplePlayerHelper(Activity activity, RelativeLayout content) {
        this.activity = activity;
        this.content = content;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Full-size host: the video fills content, and a centred progress bar added after it draws on
     * top until buffering ends. The rotation already recorded by setHostRotations is applied, the
     * listeners are attached and the shared timer is started.
     */
    public void initSingleView(String url) {
        progressBar = new MaterialProgressBar(activity);

        videoView = new IjkVideoView(activity);
        videoView.setOnPreparedListener(this);

        playerLayout = new LinearLayout(activity);
        playerLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        params.weight = 1.0f;

        content.addView(videoView, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // added progress bar
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(progressBar, lp);
        // end
        videoView.setVideoPath(url);
        rotateHost(currentHostRotation);

        initSingleViewListener();
        startTiming();
        enabled = true;
    }

    /**
     * Compact host that starts muted, puts the video inside playerLayout rather than directly in
     * content, adds no progress bar and marks the helper small.
     */
    public void initSingleViewSmall(String url) {
        small = true;
        mute = true;

        videoView = new IjkVideoView(activity);
        videoView.setOnPreparedListener(this);

        playerLayout = new LinearLayout(activity);
        playerLayout.setOrientation(LinearLayout.HORIZONTAL);

        content.addView(playerLayout, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        params.weight = 1.0f;
        playerLayout.addView(videoView, params);
        videoView.setVideoPath(url);
        initSingleViewListener();
        videoView.toggleAspectRatio();

        startTiming();
        enabled = true;
    }

    private void initSingleViewListener() {
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                Timber.i("onCompletion");
                if (listener != null) {
                    // Host completion clears play and calls onHostFinished only when a listener is
                    // set.
                    play = false;
                    listener.onHostFinished();
                }
            }
        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                Timber.d(i + " ");
                if (i == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (listener != null)
                        listener.onBufferingStart();

                } else if (i == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || i == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {

                    // Rendering start and buffering end both mean the picture is ready. The size
                    // is read for checkForDimension, and the progress bar is hidden and
                    // onBufferingEnd fired only when a listener is set.
                    videoWidth = iMediaPlayer.getVideoWidth();
                    videoHeight = iMediaPlayer.getVideoHeight();

                    checkForDimension();

                    if (listener != null) {

                        if (progressBar != null) {
                            progressBar.setVisibility(GONE);
                        }

                        listener.onBufferingEnd();
                    }
                }

                return true;
            }
        });
    }


    /**
     * Live streams keep their aspect setting; on-demand ones re-run updatePlayerLayout with the
     * last stored mode and orientation.
     */
    private void checkForDimension() {
        Timber.i("s " + isLive());
        if (!isLive()) {
            Timber.i(TAG, "updatePlayerLayout " + isLive());
            updatePlayerLayout(mode, orientation);
        }
    }

    public void play() {
        play = true;
        if (videoView != null)
            videoView.start();
        if (guestVideoView != null)
            guestVideoView.start();
    }

    /**
     * Unlike onPause, this clears play, so onResume will not restart the players afterwards.
     */
    public void pause() {
        play = false;
        enabled = false;
        if (videoView != null)
            videoView.pause();
        if (guestVideoView != null)
            guestVideoView.pause();
    }

    /**
     * Square guest of the small dimension, pinned bottom-left with 50 px margins; on completion it
     * is removed from content.
     */
    public void addPipViewSmall(String url) {
        guestVideoView = new IjkVideoView(activity);
        guestVideoView.setOnPreparedListener(this);

        int dimen = activity.getResources().getDimensionPixelSize(R.dimen.live_tiny_player_width_small);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimen, dimen);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(50, 0, 0, 50);
        content.addView(guestVideoView, params);
        guestVideoView.getRenderView().setAspectRatio(1);
        guestVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                content.removeView(guestVideoView);
            }
        });

        guestVideoView.setVideoPath(url);
    }

    /**
     * On completion the view is released and the field is nulled if it still refers to that view,
     * so the timer stops rotating it and play and pause skip it.
     */
    public void addPipView(String url) {
        guestVideoView = new IjkVideoView(activity);
        guestVideoView.setOnPreparedListener(this);
        // Square guest of the regular dimension, placed 50 px from the left and 200 px from the
        // top.
        int dimen = activity.getResources().getDimensionPixelSize(R.dimen.live_tiny_player_width);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimen, dimen);
        params.setMargins(50, 200, 0, 0);
        content.addView(guestVideoView, params);
        guestVideoView.toggleAspectRatio();

        guestVideoView.setVideoPath(url);
        // Captured so the completion handler acts on this view even after guestVideoView has moved
        // on to a newer guest.
        final IjkVideoView view = guestVideoView;
        guestVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                content.removeView(view);
                view.releaseWithoutStop();
                if (guestVideoView == view)
                    guestVideoView = null;
            }
        });
    }

    /**
     * Guest that fills the whole content area; it has no completion handler, so it stays until
     * deleteGuestView or onDestroy.
     */
    public void addDebatePipView(String url) {
        guestVideoView = new IjkVideoView(activity);
        guestVideoView.setOnPreparedListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        content.addView(guestVideoView, params);

        guestVideoView.toggleAspectRatio();

        guestVideoView.setVideoPath(url);
    }


    /**
     * The field still refers to the released view until a new guest is assigned.
     */
    public void deleteGuestView() {
        if (guestVideoView != null) {
            guestVideoView.releaseWithoutStop();
            content.removeView(guestVideoView);
        }
    }

    /**
     * Stores mode and orientation for later re-runs from checkForDimension. For on-demand video of
     * known size, portrait picks aspect mode 1 for tall videos and 0 for wide ones, and landscape
     * does the opposite; 720×1280 in portrait gives 1.
     */
    public void updatePlayerLayout(int mode, int orientation) {
        this.mode = mode;
        this.orientation = orientation;

        if (!isLive() && videoWidth != 0 && videoHeight != 0) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (videoHeight > videoWidth) {
                    videoView.getRenderView().setAspectRatio(1);
                } else {
                    videoView.getRenderView().setAspectRatio(0);
                }
            } else {
                if (videoHeight > videoWidth) {
                    videoView.getRenderView().setAspectRatio(0);
                } else {
                    videoView.getRenderView().setAspectRatio(1);
                }
            }
        }

        if (playerLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();

            if (layoutParams != null) {
                // The layout fills its parent in landscape or in any mode other than 1; portrait
                // in mode 1 uses the fixed portrait height resource.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE || mode != 1) {
                    layoutParams.height = MATCH_PARENT;
                } else {
                    layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.live_view_height_portrait_wgape);
                }

                // rotateHost posts its work, so its aspect choice runs after the one set above and
                // replaces it.
                rotateHost(currentHostRotation);

                playerLayout.setLayoutParams(layoutParams);
            }
        }

    }

    /**
     * Lifecycle pause: pauses both views but keeps play, so onResume can restart what was playing.
     * Each view is guarded separately, so a failure on one still lets the other pause.
     */
    public void onPause() {
        try {
            if (videoView != null) {
                videoView.pause();
            }
        } catch (Exception e) {
            Timber.e(e.getMessage(), e);
        }

        try {
            if (guestVideoView != null) {
                guestVideoView.pause();
            }
        } catch (Exception e) {
            Timber.i(TAG, e.getMessage(), e);
        }
    }

    public void onResume() {
        try {
            if (videoView != null) {
                Timber.i("resume host view");
                if (play)
                    videoView.start();
            }
            if (guestVideoView != null) {
                Timber.i("resume guest view");
                if (play)
                    guestVideoView.start();
            }
        } catch (Exception e) {
            Timber.e(e.getMessage(), e);
        }
    }

    /**
     * Stops and releases both players on a fresh HandlerThread, so release runs off the calling
     * thread, and that thread quits after the task. The timer is cancelled at once on the caller's
     * thread; a tick already running may still finish.
     */
    public void onDestroy() {
        final HandlerThread handlerThread = new HandlerThread("VideoHandler");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();

        final Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (videoView != null) {
                        videoView.stopPlayback();
                        videoView.release(true);
                    }
                } catch (Exception e) {
                    Timber.e(e.getMessage(), e);
                }
                try {
                    if (guestVideoView != null) {
                        guestVideoView.stopPlayback();
                        guestVideoView.release(true);
                    }
                } catch (Exception e) {
                    Timber.e(e.getMessage(), e);
                }
                handlerThread.quit();
            }
        });

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Drops the host view for good: afterwards timer ticks return early, and play, pause and the
     * lifecycle methods skip the host.
     */
    public void streamEnded() {
        if (videoView != null) {
            videoView.releaseWithoutStop();
            content.removeView(videoView);
            videoView = null;
        }
    }

    public void rotateGuest(final int degree) {
        final IjkVideoView view = guestVideoView;
        if (view != null) {
            // Runs on the view's UI thread. The view is taken when the task is posted, not when it
            // runs.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Guest views are always switched to aspect mode 1 before the rotation is set,
                    // whatever the angle.
                    view.getRenderView().setAspectRatio(1);
                    Timber.i("rotate " + degree);
                    view.setVideoRotation(degree);
                }
            });
        }
    }

    /**
     * Records the angle at once, then posts the view change. The task reads videoView and
     * currentHostRotation when it runs, so a later call made before then wins. 90 and 270 degrees,
     * or alwaysFill, select aspect mode 1; other angles select mode 0.
     */
    public void rotateHost(final int degree) {
        Timber.i("before rotate host " + degree);
        currentHostRotation = degree;
        if (videoView != null) {
            Timber.i("after rotate host " + degree);
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    videoView.setVideoRotation(currentHostRotation);
                    if (degree == 90 || degree == 270 || alwaysFill)
                        videoView.getRenderView().setAspectRatio(1);
                    else
                        videoView.getRenderView().setAspectRatio(0);
                }
            });
        }
    }

    /**
     * Registered on both host and guest players, so a guest opened while muted also starts silent.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        if (mute) {
            iMediaPlayer.setVolume(0, 0);
        }
    }

    /**
     * Creates the single timer on the first call; later init calls reuse it. It fires every 100 ms
     * from the start on its own thread, which is why UI work is posted from here.
     */
    private void startTiming() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Reading videoView once into a local keeps the check and the uses below on
                    // the same view even if streamEnded clears the field.
                    final IjkVideoView view = videoView;
                    if (view == null || hostRotations == null)
                        return;

                    if (!isLive()) {
                        long time = view.getCurrentPosition();
                        // rot -1 means no entry applies yet. The newest key strictly before the
                        // position wins: with keys {0, 5000}, 3000 ms picks key 0, 6000 ms picks
                        // key 5000, and 0 ms picks none.
                        int rot = -1, before = 0;

                        // Runs before the host lookup, so a debater opened on this tick already
                        // has its rotation table for checkAndRotateDebater.
                        checkForDebaters(time);

                        for (int i = 0; i < hostRotations.size(); i++) {
                            int t = hostRotations.keyAt(i);

                            if (t < time && t >= before) {
                                before = t;
                                rot = hostRotations.get(t);
                            }
                        }

                        if (currentHostRotation != rot && rot >= 0) {
                            currentHostRotation = rot;
                            rotateHost(currentHostRotation);
                        }

                        if (currentDebater != null) {
                            if (guestVideoView != null) {
                                checkAndRotateDebater(time);
                            }
                        }
                    }

                    // Sent in live mode too, always with the host position in milliseconds.
                    if (listener != null)
                        listener.onTimeUpdate(view.getCurrentPosition());
                }
            }, 0, 100);
        }
    }

    /**
     * Same newest-key-before-position rule as the host, applied to the debater's shifted keys; the
     * guest is rotated only when the value changes, not on every tick.
     */
    private void checkAndRotateDebater(long time) {
        int rot = -1, before = 0;

        if (debaterRotations != null) {
            for (int i = 0; i < debaterRotations.size(); i++) {
                int t = debaterRotations.keyAt(i);
                if (t < time && t >= before) {
                    before = t;
                    rot = debaterRotations.get(t);
                }
            }
        }

        if (currentDebaterRotation != rot && rot >= 0) {
            currentDebaterRotation = rot;
            rotateGuest(currentDebaterRotation);
        }
    }

    /**
     * A debater opens when the host's whole second equals its start, e.g. positions 30000 to 30999
     * ms for start 30, which spans about ten ticks; only the first of those ticks opens it.
     */
    private void checkForDebaters(long time) {
        if (debaters == null || debaters.length == 0) {
            return;
        }
        for (Debater debater : debaters) {
            if (debater.getStartID() == time / 1000 && currentDebater != debater) {
                // we just check here, so it doesn't keep triggering the displayGuest().
                currentDebater = debater;
                SparseIntArray guestArr = new SparseIntArray();
                for (VideoInfo.Rotation rotation : currentDebater.getRotations()) {
                    int sec = rotation.getTime();
                    if (sec == 1)
                        sec = 0;
                    // Keys are shifted onto the host timeline, as in seekDebaterIfAvailable.
                    guestArr.put((int) (sec * 1000 + (currentDebater.getStartID() * 1000L)), rotation.getRotation());
                }
                debaterRotations = guestArr;
                displayGuest(0);
            }
        }
    }

    /**
     * Shows the current debater's stream in a picture-in-picture view.
     *
     * @param time The position in milliseconds to seek the debater to.
     */
    private void displayGuest(final int time) {
        // The debater is taken now, but the URL choice, view swap, start, seek and rotation run
        // later on the UI thread, so this can be called from the timer thread.
        final Debater debater = currentDebater;
        content.post(new Runnable() {
            @Override
            public void run() {
                String url;
                // Live streams play the debater's RTMP URL; on-demand playback uses its HLS URL.
                if (MultiplePlayerHelper.this.isLive()) {
                    url = debater.getRtmp_url();
                } else {
                    url = debater.getHls_url();
                }


                // The old guest is released and removed before the new one is added.
                deleteGuestView();
                if (!small) {
                    addPipView(url);
                } else {
                    addPipViewSmall(url);
                }
                guestVideoView.start();
                // A zero offset skips the seek, as for a fresh debater; seekTo passes the offset
                // into the debater's stream.
                if (time > 0)
                    guestVideoView.seekTo(time);
                rotateGuest(currentDebaterRotation);
            }
        });
    }

    /**
     * Live variant of opening a debater: rotation keys stay unshifted, and only the newest one is
     * applied, as in setGuestRotation, before the guest opens from the start.
     */
    public void addLiveDebater(Debater debater) {
        this.currentDebater = debater;
        SparseIntArray guestArr = new SparseIntArray();
        for (VideoInfo.Rotation rotation : debater.getRotations()) {
            int x = rotation.getTime();
            if (x == 1)
                x = 0;
            guestArr.put(x * 1000, rotation.getRotation());
        }

        // Keep only the rotation with the latest time.
        debaterRotations = new SparseIntArray();

        int time = 0, rot = 0;
        for (int i = 0; i < guestArr.size(); i++) {
            int t = guestArr.keyAt(i);

            if (t >= time) {
                time = t;
                rot = guestArr.get(time);
            }
        }
        currentDebaterRotation = rot;
        displayGuest(0);
    }

    /**
     * @return The current time {@link #videoView} actually is in.
     */
    int getCurrentTime() {
        // Gives 0 when no host view exists, e.g. after streamEnded.
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }


    /**
     * Callbacks about the host view; onTimeUpdate arrives on the timer thread about every 100 ms.
     */
    public interface PlayerListener {
        /**
         * The video stream will be displayed.
         */
        void onBufferingEnd();

        /**
         * The stream will be loaded now.
         */
        void onBufferingStart();

        /**
         * Reports the current position of the host video.
         *
         * @param timeMillis The host video position at the moment.
         */
        void onTimeUpdate(int timeMillis);

        /**
         * Called when the host video's stream has ended.
         */
        void onHostFinished();
    }

}
