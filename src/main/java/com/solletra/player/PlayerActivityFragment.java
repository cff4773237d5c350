/*
 * Shows one media item and drives playback through MultiplePlayerHelper, with a pager of info and
 * comment pages on top. load() fetches the item's info and rebroadcasts it locally as
 * "VIDEO_INFO"; the receiver registered in initReceiver routes that, together with live events
 * such as guest start and end, rotations and stream end, to process() or the helper. process()
 * then shows a deleted view, polls until server processing finishes, counts down to a scheduled
 * start, or starts playback. Player callbacks move the pager and replay stored heart counts as
 * "BROADCAST_NEW_LIKE" broadcasts from a background handler thread. onCreateView registers the
 * receiver before calling load() so the info broadcast has a listener.
 */
package com.solletra.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solletra.comments.CommentService;
import com.solletra.core.BaseFragment;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserInfo;
import com.solletra.core.ViewModel;
import com.solletra.core.video.Debater;
import com.solletra.core.video.PlayerService;
import com.solletra.core.video.VideoInfo;
import com.solletra.core.video.VideoStatus;
import com.solletra.messenger.core.chat.ChatActivity;
import com.solletra.utils.WebSocketHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import timber.log.Timber;

public class PlayerActivityFragment extends BaseFragment
        implements MultiplePlayerHelper.PlayerListener {

    @BindView(R2.id.content)
    RelativeLayout content;

    @BindView(R2.id.pager)
    ViewPager pager;

    @BindView(R2.id.stream_ended)
    TextView streamEnded;

    @BindView(R2.id.processing)
    ViewGroup processingView;

    @BindView(R2.id.progressBar)
    MaterialProgressBar progressBar;

    @BindView(R2.id.schedule)
    ViewGroup scheduleView;

    @BindView(R2.id.schedule_time)
    TextView scheduleTime;

    private ViewGroup view;
    private MultiplePlayerHelper playerHelper;
    private BroadcastReceiver receiver;
    /**
     * Set by initReceiver so the receiver is registered only once; onDestroy clears it.
     */
    private boolean initialized;

    /**
     * Keys are page times in milliseconds and values are heart counts; for example, a page at
     * second 42 whose first entry has count 7 is stored as 42000 → 7.
     */
    private SparseIntArray hearts = new SparseIntArray();

    private PlayerPagerAdapter adapter;

    private String idMedia;

    /**
     * One shared intent, sent once per heart that is replayed.
     */
    private final Intent NEW_LIKE_INTENT = new Intent("BROADCAST_NEW_LIKE");
    private VideoInfo info;
    /**
     * Ensures the pager jumps to its second page only on the first buffering end.
     */
    private boolean moved;
    private Timer timer;

    /**
     * Heart replay runs here, so its sleeps do not block the main thread; onDestroy quits this
     * thread.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Last whole playback second handled by onTimeUpdate; seekTo writes the seek position into it
     * directly.
     */
    private int lastTime;
    /**
     * Second whose hearts were last replayed; a second is replayed only if it is later than this.
     */
    private long lastHeartTime;
    /**
     * Built in initializeVideo, which is the only caller of loadHearts, so the service exists
     * before loadHearts uses it.
     */
    private CommentService commentService;

    /**
     * The bundle is expected to carry the media id under "ID".
     */
    public static PlayerActivityFragment getInstance(Bundle data) {
        PlayerActivityFragment f = new PlayerActivityFragment();
        f.setArguments(data);
        return f;
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the id lets a recreated fragment load the same media; onCreateView and
        // onViewStateRestored both read this key back.
        outState.putString("ID", idMedia);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState!=null) {
            idMedia = savedInstanceState.getString("ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = (ViewGroup) inflater.inflate(R.layout.fragment_video, container, false);
        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            idMedia = getArguments().getString("ID");
        }

        // Checked after the arguments, so a saved id takes precedence over the one the activity
        // passed.
        if (savedInstanceState != null && savedInstanceState.containsKey("ID")) {
            idMedia = savedInstanceState.getString("ID");
        }

        Timber.i("init multiple player helper");
        // The helper builds its player views inside content and reports buffering, time and host
        // events back to this fragment.
        playerHelper = new MultiplePlayerHelper(getActivity(), content);
        playerHelper.setListener(this);

        initReceiver();
        adapter = new PlayerPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // Keeps pages within two positions of the current one alive, so the adapter's info and
        // comment fragments stay created while paging.
        pager.setOffscreenPageLimit(2);

        WebSocketHelper webSocketHelper = new WebSocketHelper(idMedia, getContext());
        webSocketHelper.bind(this, false);

        // Runnables posted to this handler run one at a time on the new thread's looper.
        handlerThread = new HandlerThread("MyHandlerThread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new Handler(looper);

        load();
        return view;
    }

    private void load() {
        PlayerService videoService = ServiceBuilder.build(PlayerService.class);
        // The result is not handled here but broadcast as "VIDEO_INFO", so it reaches process()
        // through the same receiver as live events. A failed request is only logged, and nothing
        // further is shown.
        videoService.get(idMedia, hash)
                .compose(applySchedulers())
                .subscribe(new Consumer<VideoInfo>() {
                    @Override
                    public void accept(VideoInfo videoInfo) {
                        Intent intent = new Intent("VIDEO_INFO");
                        intent.putExtra("video", videoInfo);
                        LocalBroadcastManager.getInstance(getContext())
                                .sendBroadcast(intent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Timber.e(throwable.getMessage(), throwable);
                    }
                });
    }

    @Override
    public BaseFragment findRootFragment() {
        return this;
    }

    private void initReceiver() {
        if (!initialized) {
            initialized = true;


            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Actions not matched here are ignored; the receiver only gets the six actions
                    // registered below.
                    switch (intent.getAction()) {
                        case "BROADCAST_LIVE_DEBATER_ROTATION":
                            onDebaterRotation(intent.getExtras());
                            break;
                        case "BROADCAST_LIVE_HOST_ROTATION":
                            onHostRotation(intent.getExtras());
                            break;
                        case "BROADCAST_LIVE_DEBATER_ENDED":
                            onDebaterEnded();
                            break;
                        case "DEBATE_GUEST_STREAM_STARTED":
                            onDebaterStarted(intent.getExtras());
                            break;
                        case "BROADCAST_LIVE_ENDED":
                            streamEnded();
                            break;
                        case "VIDEO_INFO":
                            process((VideoInfo) intent.getParcelableExtra("video"));
                            break;
                    }
                }
            };

            String[] filters = new String[]{
                    "BROADCAST_LIVE_DEBATER_ROTATION",
                    "BROADCAST_LIVE_HOST_ROTATION",
                    "BROADCAST_LIVE_DEBATER_ENDED",
                    "DEBATE_GUEST_STREAM_STARTED",
                    "BROADCAST_LIVE_ENDED",
                    "VIDEO_INFO"
            };
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
            // One filter per action on the same receiver; the single unregisterReceiver call in
            // onDestroy removes all of them.
            for (String f : filters) {
                manager.registerReceiver(receiver, new IntentFilter(f));
            }
        }
    }

    private void onDebaterStarted(Bundle extras) {
        // Only the RTMP address is taken from the extras into a new Debater.
        String rtmpUrl = extras.getString("rtmp_url");

        Debater debater = new Debater();
        debater.setRtmp_url(rtmpUrl);

        playerHelper.setDebater(debater);
    }

    private void onDebaterEnded() {
        playerHelper.deleteGuestView();
    }

    private void onDebaterRotation(final Bundle extras) {
        // The rotation is applied one second later on the view's thread, using the extras captured
        // here.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                int rotate = extras.getInt("rotate");
                playerHelper.rotateGuest(rotate);
            }
        }, 1000);
    }

    private void onHostRotation(final Bundle extras) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                int rotate = extras.getInt("rotate");
                playerHelper.rotateHost(rotate);
            }
        }, 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Mode stays 0 until info has arrived; after playback starts it is -1, set in
        // initializeVideo.
        int mode = 0;
        if (info != null) {
            mode = info.getMode();
        }

        playerHelper.updatePlayerLayout(mode, newConfig.orientation);
    }

    private void process(VideoInfo result) {
        info = result;

        // A missing URL is treated like a server-reported deletion. Only the "DELETED" error is
        // handled; any other error string shows nothing.
        if (result.getUrl() == null) {
            result.setError("DELETED");
        }

        if (result.getError() != null) {
            switch (result.getError()) {
                case "DELETED":
                    deleted();
                    break;
            }
        } else {
            if (adapter.getInfoFragment() != null) {
                adapter.getInfoFragment().setData(info);
            }

            // Progress 0 starts playback at once; any other value shows the processing overlay and
            // polls until progress reaches 100.
            if (result.getProgress() == 0) {
                initializeVideo();
            } else {
                processingView.setVisibility(View.VISIBLE);
                checkProgress();
            }
        }
    }

    private void checkProgress() {
        final Scheduler scheduler = Schedulers.io();
        final PlayerService playerService = ServiceBuilder.build(PlayerService.class);

        // Polls every 2 s on the shared io scheduler, retrying each request 3 times. The first
        // status with progress 100 ends the stream without reaching onNext, and onComplete then
        // starts playback. An error ends polling and leaves the overlay visible.
        Observable.interval(2, TimeUnit.SECONDS)
                .compose(provider.<Long>bindToLifecycle())
                .flatMap(new Function<Long, ObservableSource<VideoStatus>>() {
                    @Override
                    public ObservableSource<VideoStatus> apply(Long aLong) throws Exception {
                        // Polls with the id from the loaded info rather than idMedia.
                        return playerService.checkStatus(info.getIdMedia())
                                .retry(3)
                                .subscribeOn(scheduler);
                    }
                })
                .takeWhile(new Predicate<VideoStatus>() {
                    @Override
                    public boolean test(VideoStatus videoStatus) throws Exception {
                        return videoStatus.getProgress() != 100;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoStatus>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Timber.e("onSubscribe");
                    }

                    @Override
                    public void onNext(VideoStatus value) {
                        Timber.i(value.getStatus());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e.getMessage(), e);
                    }

                    @Override
                    public void onComplete() {
                        initializeVideo();
                        processingView.setVisibility(View.GONE);
                    }
                });
    }

    private void loadHearts() {
        // Failures are ignored, so no hearts are replayed and the comment fragment gets no points.
        commentService.getHearts(info.getIdMedia(), 0L, 200L)
                .enqueue(new RetrofitCallback<HeartsPage []>(HeartsPage [].class) {
                    @Override
                    protected void onFailure(String message) {

                    }

                    @Override
                    public void onSuccess(HeartsPage [] result) {
                        // Sorted by HeartsPage's own ordering before both the heart map and the
                        // comment fragment's points are built from it.
                        Arrays.sort(result);
                        renderHearts(result);

                        if(adapter.getCommentFragment()!=null) {
                            adapter.getCommentFragment().updatePoints(result);
                        }
                    }
                });
    }

    private void renderHearts(HeartsPage[] result) {
        for (HeartsPage page : result) {

            HeartsPage.Heart[] data = page.getData();

            // Pages with no entries are skipped, and a later page with the same time overwrites
            // the earlier value.
            if (data.length > 0) {
                hearts.put(page.getTime() * 1000, data[0].getNum());
            }

        }
    }

    private void deleted() {
        // Added on top of content; tapping it finishes the activity.
        View deleted = LayoutInflater.from(getContext()).inflate(R.layout.view_video_deleted, content, false);
        deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        content.addView(deleted);
    }

    private void initializeVideo() {
        // A non-empty start time means the item is scheduled, so only the countdown is shown and
        // no playback starts.
        if (!info.getStartTime().isEmpty()) {
            initScheduled();
        } else {
            playerHelper.setLive(info.isLive());

            // Debaters are passed only when at least one exists.
            if (info.getDebaters().length > 0) {
                playerHelper.setDebaters(info.getDebaters());
            }

            playerHelper.setHostRotations(info.getRotations());

            /* Pass the video to the comment fragment */
            if(adapter.getCommentFragment()!=null) {
                adapter.getCommentFragment().setVideo(info);
            }

            commentService = ServiceBuilder.build(CommentService.class);
            if (info.isLive()){
                if(adapter.getCommentFragment()!=null) {
                    adapter.getCommentFragment().hideRewind();
                }
            } else{
                // Heart replay and the timeline apply only to recorded items; live items hide the
                // rewind control instead.
                loadHearts();

                if(adapter.getCommentFragment()!=null) {
                    adapter.getCommentFragment().initTimelineManager(playerHelper, info.getStoryboard());
                }
            }

            // Forces mode -1 before the first layout; onConfigurationChanged later passes the same
            // value.
            info.setMode(-1);
            playerHelper.initSingleView(info.getUrl());
            // Moves the pager to the top of its parent's drawing order, so it stays above views
            // added before it.
            pager.bringToFront();
            playerHelper.updatePlayerLayout(info.getMode(), getOrientation());
            playerHelper.play();

            if(adapter.getCommentFragment()!=null) {
                adapter.getCommentFragment().playState();
            }
        }
    }

    private void initScheduled() {
        timer = new Timer();
        // Ticks every second from now on the Timer thread, and each tick is posted to the view's
        // thread. The start time is parsed as epoch milliseconds; parse errors are ignored.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                scheduleTime.post(new Runnable() {
                    @Override
                    public void run() {
                try {
                    scheduleTime.setVisibility(View.VISIBLE);
                    // For example, a start time 60000 ms ahead shows "00:01:00"; a time already
                    // past shows "00:00:00".
                    String time = formatElapsedTime(Long.parseLong(info.getStartTime()) - System.currentTimeMillis());
                    scheduleTime.setText(getString(R.string.scheduled_to, time));
                } catch (Exception e) {

                }
                    }
                });
            }
        }, 0, 1000);
        // Replaces the loading spinner with the countdown and fills the info page; the comment
        // form is hidden while waiting.
        scheduleView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        adapter.getInfoFragment().setData(info);
        adapter.getCommentFragment().hideCommentForm();
    }

    public static String formatElapsedTime(long ms) {
        // Negative durations show as zero. Hours are counted in full; minutes and seconds treat
        // the duration as an instant after the epoch in UTC so no zone offset is added. For
        // example, 3723000 ms gives "01:02:03".
        ms = Math.max(0L, ms);
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return String.format(Locale.US, "%02d:", ms / 3600000L) + sdf.format(ms);
    }

    private int getOrientation() {
        if (getActivity() != null) {
            return getActivity().getResources().getConfiguration().orientation;
        }

        // Used when the fragment is detached from its activity.
        return Configuration.ORIENTATION_UNDEFINED;
    }

    public void streamEnded() {
        playerHelper.streamEnded();
        streamEnded.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (playerHelper != null) {
            playerHelper.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (playerHelper != null) {
            playerHelper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the countdown, so no further ticks try to update the view.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        if (handlerThread != null) {
            // Quitting drops heart replays that are still queued.
            handlerThread.quit();
        }

        if (playerHelper != null) {

            Timber.e("destroy player");
            playerHelper.onDestroy();
        } else {
            Timber.e("player helper is null");
        }

        // Reset, so a new view can register the receiver again.
        initialized = false;
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
    }

    public VideoInfo getInfo() {
        return info;
    }

    @Override
    public void onHostFinished() {
        /* Show play button */
        adapter.getCommentFragment().showPlayButton();
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingEnd() {
        if (!moved) {
            moved = true;
            // Swipes the pager to its second page once playback has first buffered.
            pager.setCurrentItem(1);

        }
    }

    @Override
    public void onTimeUpdate(int time) {

        // Work happens once per new whole second: with lastTime 4, a time of 4999 ms is skipped
        // and 5000 ms advances it to 5.
        if (time / 1000 > lastTime) {
            lastTime = time / 1000;

            if (!info.isLive()) {
                if(adapter.getCommentFragment()!=null) {
                    adapter.getCommentFragment().updateTime(time);
                } else {
                    Timber.i("fragment is null");
                }
            }

            int lastSecond = lastTime;

            // Keys are always whole multiples of 1000, so key/1000 recovers the page's second.
            for (int i = 0; i < hearts.size(); i++) {
                int k = hearts.keyAt(i) / 1000;
                if (k == lastSecond) {
                    if (k > lastHeartTime) {
                        int temp = hearts.get(hearts.keyAt(i));

                        // Caps the replay at ten broadcasts; a count of 0 or less sends none, and
                        // the loop below then never divides by it.
                        if (temp > 10) {
                            temp = 10;
                        }

                        final int count = temp;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < count; i++) {
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(NEW_LIKE_INTENT);

                                    try {
                                        // Random gap up to (1000/count)×5 ms; with count 4 that is
                                        // 250×5, so up to 1250 ms between broadcasts.
                                        long millis = (long) (Math.random() * (1000 / count) * 5);
                                        Thread.sleep(millis);
                                    } catch (InterruptedException e) {

                                    }

                                }
                            }
                        });

                        // Because this is never lowered, seeking back to an earlier second does
                        // not replay its hearts again.
                        lastHeartTime = lastSecond;

                        // At most one heart entry is replayed per second.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 200 shows the message-sent snackbar.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    chatSnackbar(data);
                    break;
            }
        }
    }

    private void chatSnackbar(final Intent data) {
        // Posted 100 ms later; the action reads the "user" parcelable from the result intent to
        // open that chat.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(view, "Message sent", Snackbar.LENGTH_LONG)
                        .setAction("Open chat", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserInfo user = data.getParcelableExtra("user");

                                Intent intent = ChatActivity.createIntent(getActivity(), user.getIdUser(),
                                        user.getAvatar(), user.getUsername());
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.pull_in_right,
                                        R.anim.push_out_left);
                            }
                        })
                        .setActionTextColor(getResources().getColor(com.solletra.messenger.core.R.color.accent))
                        .show();
            }
        }, 100);
    }

    public int getCurrentTime() {
        return playerHelper.getCurrentTime();
    }

    public void disablePager() {
        // Pauses playback before disabling paging; enablePager re-enables paging first and then
        // resumes.
        playerHelper.onPause();
        pager.setEnabled(false);
    }

    public void enablePager() {
        pager.setEnabled(true);
        playerHelper.onResume();
    }

    public void seekTo(int position) {
        // Playback resumes right after the seek, and lastTime is reset to the seek position, so
        // onTimeUpdate compares new times against it.
        playerHelper.seekTo(position);
        playerHelper.play();
        lastTime = position;
    }
}
