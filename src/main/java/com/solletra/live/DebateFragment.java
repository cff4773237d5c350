/*
 * Runs the broadcasting side of a live debate. It opens a camera publisher, asks the server for a
 * debate session, pushes the camera stream to the returned URL, and plays the video for the given
 * media id in hostView. Server events arrive as local broadcasts (comments, viewers, likes,
 * rotation, end of live) and are dispatched to small handlers that update the overlay. Call order
 * matters: initCamera must create mPublisher before the initDebate reply calls startStreaming, and
 * initHost creates the player helper that later rotation and lifecycle calls use. While streaming,
 * a repeating timer refreshes the elapsed-time label, and display rotations are reported to the
 * server.
 */
package com.solletra.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.core.BaseFragment;
import com.solletra.core.CommentItem;
import com.solletra.core.LikeImage;
import com.solletra.core.R;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.ViewModel;
import com.solletra.core.video.PlayerService;
import com.solletra.core.video.VideoInfo;
import com.solletra.player.MultiplePlayerHelper;
import com.bumptech.glide.Glide;
import com.sg.evnotec.PublisherImpl;
import com.sg.evnotec.callbacks.OnBitrateChangedListener;
import com.sg.evnotec.callbacks.OnConnectionStateListener;
import com.sg.evnotec.callbacks.OnDataSentChangedListener;
import com.sg.evnotec.callbacks.OnPublisherStateChangedListener;

import io.reactivex.functions.Consumer;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import timber.log.Timber;

public class DebateFragment extends BaseFragment implements HeadsetHelper.OnHeadsetChangeStateListener, OnBitrateChangedListener, OnConnectionStateListener, OnDataSentChangedListener, OnPublisherStateChangedListener {

    /**
     * Root of the inflated layout. Used to schedule delayed work in onHostRotation and state 10,
     * and passed to each LikeImage.
     */
    private ViewGroup view;

    @BindView(R.id.preview)
    FrameLayout preview;

    /**
     * Publish URL from the initDebate reply. It stays null until then, so the ready-state callback
     * only starts the stream once it is set.
     */
    private String url;

    /**
     * Created in initCamera. Nearly every publisher call below assumes it is non-null, so
     * initCamera must run before them.
     */
    private PublisherImpl mPublisher;

    /**
     * Starts at 0. switchCamera toggles it between 0 and 1 and puts it back if the publisher
     * rejects the switch.
     */
    private int mCurrentCameraId;
    /**
     * Reset to 0 after each successful camera switch.
     */
    private int mCurrentZoomLevel = 0;
    /**
     * Latches the first end-of-stream so the dialog and stopStream in hostStreamEnded happen once.
     */
    private boolean end;
    /**
     * Set by the first startStream; once true, a later ready-state callback no longer starts
     * streaming.
     */
    private boolean started;
    /**
     * Wall-clock milliseconds at the latest startStream call; the elapsed-time label counts from
     * here.
     */
    private long startedTime;
    /**
     * Replaced on every startStream. Cancelled in onStopStreaming and onDestroy, and cancels
     * itself once the fragment is detached.
     */
    private Timer myTimer;

    @BindView(R.id.controlBar)
    ViewGroup controlBar;

    @BindView(R.id.topBar)
    ViewGroup topBar;

    @BindView(R.id.elapsedTime)
    TextView elapsedTime;

    @BindView(R.id.hostContent)
    RelativeLayout hostContent;

    @BindView(R.id.hostView)
    RelativeLayout hostView;

    @BindView(R.id.avatar)
    ImageView avatar;

    @BindView(R.id.hostUsername)
    TextView hostUsername;

    @BindView(R.id.viewer1)
    ImageView viewer1;

    @BindView(R.id.viewer2)
    ImageView viewer2;

    @BindView(R.id.viewer3)
    ImageView viewer3;

    @BindView(R.id.viewCount)
    TextView viewCount;

    @BindView(R.id.heartsCount)
    TextView heartsCount;

    @BindView(R.id.audioToolbar)
    ViewGroup audioToolbar;

    @BindView(R.id.listComments)
    RecyclerView listComments;

    @BindView(R.id.aecImage)
    ImageView aecImage;

    @BindView(R.id.headset)
    ImageView headset;

    /**
     * The user's hash from UserData, sent with every server request.
     */
    private String hash;
    private User user;
    /**
     * Live session id from the initDebate reply, used by stopDebate and sendRotation. It is 0
     * until that reply arrives.
     */
    private long idLive;
    private long idMedia;
    private CommentAdapter adapter;
    private CommentsClickHandler commentsClickHandler;
    private MultiplePlayerHelper helper;
    private String hostUrl;
    private LikeHelper likeHelper;
    /**
     * Likes received since the view was created; the hearts label starts at 0.
     */
    private int heart;
    private BroadcastReceiver receiver;
    private HeadsetHelper headsetHelper;
    private VideoInfo hostInfo;

    /**
     * Milliseconds when streaming was first reported or the camera last switched. A value of 0
     * means not yet, and it is the base of the timestamp computed in onConfigurationChanged.
     */
    private long start;

    /**
     * Stores the media id under "ID", which onCreateView reads back into idMedia.
     */
    public static DebateFragment newInstance(long id) {

        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);

        DebateFragment fragment = new DebateFragment();
        fragment.setArguments(bundle);


        return fragment;
    }



    /**
     * Builds the screen in order: bind views, read the media id and user data, set up the comment
     * list, open the camera, then register for broadcasts and request the session. initCamera
     * comes before prepareStream so mPublisher exists when the network reply calls startStreaming.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = (ViewGroup)inflater.inflate(R.layout.fragment_debate, container, false);
        ButterKnife.bind(this, view);

        // Bundle.getLong yields 0 if the key is absent, so the fragment should be created through
        // newInstance.
        idMedia = getArguments().getLong("ID");
        likeHelper = new LikeHelper(getActivity());
        likeHelper.setViews(viewer1, viewer2, viewer3, viewCount);
        hash = new UserData(getContext()).getHash();
        user = new UserData(getContext()).getUser();

        Glide.with(this)
                .load(user.getAvatar())
                .bitmapTransform(new CropCircleTransformation(getContext()))
                .into(avatar);

        heartsCount.setText(String.valueOf(0));

        // Turning off change animations stops rows from cross-fading when an existing comment item
        // is updated.
        RecyclerView.ItemAnimator animator = listComments.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // With reverse layout, adapter position 0 is drawn at the bottom; onNewComment scrolls
        // there after adding a comment.
        linearLayoutManager.setReverseLayout(true);
        listComments.setLayoutManager(linearLayoutManager);
        commentsClickHandler = new CommentsClickHandler(getContext(), this);
        commentsClickHandler.setAudioToolbarLayout(audioToolbar);
        adapter = new CommentAdapter(this, null);
        adapter.setPlayerStateListener(commentsClickHandler);
        listComments.setAdapter(adapter);

        initCamera();
        // Dispatches on the intent action. The cases match the actions registered in initReceiver,
        // and any other action is ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Timber.d(intent.getAction());

                switch (intent.getAction()) {
                    case "READY_TO_STREAM":
                        readyToStream();
                        break;

                    case "BROADCAST_LIVE_ENDED":
                        hostStreamEnded();
                        break;

                    case "BROADCAST_NEW_COMMENT":
                        onNewComment(intent.getExtras());
                        break;

                    case "BROADCAST_NEW_VIEWER":
                        onNewViewer(intent.getExtras());
                        break;

                    case "BROADCAST_NEW_VIEW":
                        onNewView(intent.getExtras());
                        break;

                    case "BROADCAST_NEW_LIKE":
                        onNewLike(intent.getExtras());
                        break;

                    case "BROADCAST_LIVE_HOST_ROTATION":
                        onHostRotation(intent.getExtras());
                        break;
                }
            }
        };

        // This fragment is the listener, so headset plug events reach onPlugged and onUnplugged,
        // which toggle the publisher's echo cancellation.
        headsetHelper = new HeadsetHelper(getContext(), aecImage, headset);
        headsetHelper.setListener(this);

        initReceiver();
        prepareStream();

        return view;
    }

    /**
     * Reads "rotate" from the extras and passes it to helper.rotateGuest one second later. helper
     * is only set once displayHost has run.
     */
    private void onHostRotation(final Bundle extras) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                int rotate = extras.getInt("rotate");
                helper.rotateGuest(rotate);
            }
        }, 1000);
    }

    private void onNewView(Bundle extras) {

    }

    /**
     * Ignores the extras. Each like bumps the counter, redraws it, and starts a LikeImage
     * animation on the root view.
     */
    private void onNewLike(Bundle extras) {
        heart++;
        heartsCount.setText(String.valueOf(heart));
        LikeImage likeImage = new LikeImage(view, getContext(), "", true);
        likeImage.animate();
    }

    /**
     * Passes the "vcnt" extra to the view counter; getInt yields 0 if the extra is missing.
     */
    private void onNewViewer(Bundle extras) {
        likeHelper.updateViewCount(extras.getInt("vcnt"));
    }

    /**
     * Adds the "COMMENT" parcelable and scrolls to position 0, the bottom under the reverse
     * layout.
     */
    private void onNewComment(Bundle extras) {
        adapter.addItem((CommentItem) extras.getParcelable("COMMENT"));
        listComments.scrollToPosition(0);
    }

    /**
     * Called on the main thread by the timer's posted runnable in startStream.
     */
    public void updateTime(String durationDisplay) {
        elapsedTime.setText(durationDisplay);
    }

    /**
     * Reached from the end-of-live broadcast and from a not-ok initDebate reply. Headset handling
     * stops on every call, but hiding the UI, showing the dialog and stopping the publisher happen
     * only on the first call.
     */
    private void hostStreamEnded() {
        headsetHelper.unmanage();
        if (!end) {
            end = true;
            preview.setVisibility(View.GONE);
            controlBar.setVisibility(View.GONE);
            hostContent.setVisibility(View.GONE);
            // Pressing OK and dismissing the dialog in any other way both end up calling finish.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.stream_ended))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();

                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    })
                    .create()
                    .show();

            // Stops publishing right after the dialog is shown, still inside the first-call
            // branch.
            mPublisher.stopStream();
        }
    }

    /**
     * Stops the timer and the publisher, then enqueues stopDebate for idLive and finishes the
     * activity without waiting for the reply. The reply is only logged.
     */
    @OnClick(R.id.stopStreaming)
    public void onStopStreaming() {
        if (myTimer != null) {
            myTimer.cancel();
            myTimer.purge();
        }
        if (mPublisher != null) {
            mPublisher.stopStream();
        }

        LiveService service = ServiceBuilder.build(LiveService.class);
        // Fire-and-forget: success logs the server's message and failure logs the error, and
        // neither changes the UI.
        service.stopDebate(hash, idLive)
                .enqueue(new RetrofitCallback<com.solletra.core.Error>(com.solletra.core.Error.class) {
                    @Override
                    protected void onFailure(String message) {
                        Timber.e(message);
                    }

                    @Override
                    public void onSuccess(com.solletra.core.Error model) {
                        Timber.i(model.getError());
                    }
                });

        getActivity().finish();
    }

    /**
     * Reveals the overlay. It runs on the READY_TO_STREAM broadcast, which this fragment sends
     * itself from the ready-state callback.
     */
    private void readyToStream() {
        hostContent.setVisibility(View.VISIBLE);
        controlBar.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
    }

    /**
     * Unregisters first so repeated calls from onCreateView and onResume don't register the
     * receiver twice. It then registers one IntentFilter per action.
     */
    private void initReceiver() {
        String[] filters = new String[] {
                "READY_TO_STREAM",
                "BROADCAST_LIVE_ENDED",
                "BROADCAST_NEW_COMMENT",
                "BROADCAST_NEW_VIEWER",
                "BROADCAST_NEW_VIEW",
                "BROADCAST_NEW_LIKE",
                "BROADCAST_LIVE_HOST_ROTATION",
        };

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        manager.unregisterReceiver(receiver);
        for (String filter : filters) {
            manager.registerReceiver(receiver, new IntentFilter(filter));
        }
    }

    /**
     * Requests a debate session for idMedia. An ok reply stores url and idLive, then starts
     * streaming and loads the host video; a not-ok reply ends the stream; a network failure is
     * only logged.
     */
    private void prepareStream() {
        LiveService liveService = ServiceBuilder.build(LiveService.class);
        liveService.initDebate(idMedia, hash)
                .enqueue(new RetrofitCallback<LiveResponse>(LiveResponse.class) {
                    @Override
                    protected void onFailure(String message) {
                        Timber.e(message);
                    }
                    @Override
                    public void onSuccess(LiveResponse model) {
                        if (model.isOk()) {
                            url = model.getUrl();
                            idLive = model.getId();
                            startStreaming();
                            initHost();
                        } else {
                            hostStreamEnded();
                        }
                    }
                });
    }

    /**
     * Fetches the VideoInfo for idMedia. On success it stores the URL and info, shows the
     * username, starts playback and asks the activity to open its web socket. Errors are only
     * logged.
     */
    private void initHost() {
        PlayerService service = ServiceBuilder.build(PlayerService.class);
        service.get(String.valueOf(idMedia), hash)
                .compose(this.<VideoInfo>applySchedulers())
                .subscribe(new Consumer<VideoInfo>() {
                    @Override
                    public void accept(VideoInfo videoInfo) throws Exception {
                        hostUrl = videoInfo.getUrl();
                        hostUsername.setText(videoInfo.getUsername());
                        hostInfo = videoInfo;
                        displayHost();

                        ((DebateLiveActivity)getActivity()).startWebSocket(videoInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Timber.e(throwable.getMessage(), throwable);
                    }
                });
    }

    /**
     * Creates the player helper in hostView in live mode, applies the rotations from hostInfo and
     * plays. Headset management starts only at this point.
     */
    private void displayHost() {
        helper = new MultiplePlayerHelper(getActivity(), hostView);
        helper.addDebatePipView(hostUrl);
        helper.setLive(true);
        helper.setGuestRotation(hostInfo.getRotations());
        helper.play();

        headsetHelper.manage();
    }

    /**
     * Broadcasts are not handled while paused; onResume registers the receiver again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (helper != null) {
            helper.onPause();
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    /**
     * Resumes playback if the helper exists, re-registers the headset helper and re-registers the
     * broadcast receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (helper != null) {
            helper.onResume();
        }
        headsetHelper.register();
        initReceiver();
    }

    /**
     * Releases the player and comment handler, then runs onStopStreaming, so destroying the
     * fragment also stops publishing and tells the server the debate stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            helper.onDestroy();
        }
        if (commentsClickHandler != null) {
            commentsClickHandler.destroy();
        }
        headsetHelper.unregister();

        onStopStreaming();
        if (myTimer != null) {
            myTimer.cancel();
            myTimer.purge();
        }
    }

    /**
     * Acts on the publisher state: 1 stops the stream and 0 starts it. Any other state does
     * nothing, so a later ready-state callback starts the stream instead.
     */
    private void startStreaming() {
        // 1: streaming, 0: ready to stream
        if (mPublisher.getState() == 1) {
            mPublisher.stopStream();
        } else if (mPublisher.getState() == 0) {
            startStream();
        }
    }

    /**
     * Starts publishing to url with this fragment as the connection, data-sent and bitrate
     * listener.
     */
    private void startStream() {
        started = true;
        if (getActivity() != null) {
            int status = mPublisher.startStream(url, this, this, this);
            // status 6: the publisher could not start yet, try again shortly
            if (status == 6) {
                // Retries every 200 ms while the status is 6. Each attempt also resets startedTime
                // and replaces the timer below, so elapsed time counts from the latest attempt.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startStream();
                    }
                }, 200);
            }

            startedTime = System.currentTimeMillis();
            if (myTimer != null) {
                myTimer.cancel();
            }
            myTimer = new Timer();
            // Ticks every 500 ms from the start on the Timer's background thread. The label update
            // is posted to the main looper, and once the fragment has no activity the timer
            // cancels itself.
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    if (getActivity() == null) {
                        if (myTimer != null) {
                            myTimer.purge();
                            myTimer.cancel();
                        }
                    } else {
                        Handler handler = new Handler(getActivity().getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Whole seconds since startedTime, split into h:mm:ss. For
                                // example, 3725 s gives 3725/3600 = 1, (3725%3600)/60 = 2 and
                                // 3725%60 = 5, which displays as 1:02:05.
                                long tsLong = (System.currentTimeMillis() - startedTime) / 1000;

                                String durationDisplay = String.format(Locale.getDefault(),
                                        "%d:%02d:%02d",
                                        tsLong / 3600,
                                        ((tsLong % 3600) / 60),
                                        (tsLong % 60));

                                updateTime(durationDisplay);
                            }
                        });
                    }
                }
            }, 0, 500);
        }
    }

    /**
     * Opens the camera for mCurrentCameraId (0 at first) into the preview frame and gives the
     * publisher the current display rotation.
     */
    private void initCamera() {
        mPublisher = new PublisherImpl();
        mPublisher.initPublisher(mCurrentCameraId, preview, getActivity(), this);
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        mPublisher.setDisplayRotation(rotation);
    }

    /**
     * Work is posted with runOnUiThread so it runs on the main thread whichever thread the
     * publisher reports from. Callbacks after the fragment is detached are dropped.
     */
    @Override
    public void onPublisherStateChanged(int state) {
        if (getActivity() == null) {
            return;
        }
        switch (state) {
            // Starting is split between two paths. If url is already known, this ready callback
            // starts the stream; if not, the initDebate reply calls startStreaming later and
            // starts it from state 0.
            case 0:
                Timber.d("READY_TO_STREAM_STATE");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!started && getActivity() != null) {
                                Timber.i("start");
                                LocalBroadcastManager.getInstance(getActivity())
                                        .sendBroadcast(new Intent("READY_TO_STREAM"));
                                if (url != null) {
                                    startStream();
                                }
                            } else {
                                Timber.e("unknown error");
                            }

                            if (getActivity() != null) {
                            }
                        }
                    });
                }

                break;

            case 3:
                Timber.d("STARTING_STREAM_STATE");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                break;

            // On the first streaming report only, this sends the current rotation and records
            // start.
            case 1:
                Timber.d("STREAMING_STATE");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (start == 0) {
                            sendRotation(mPublisher.getDisplayRotationInDegree(),0);
                            start = System.currentTimeMillis();
                        }
                    }
                });
                break;

            case 4:
                Timber.d("STOPPING_STREAM_STATE");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;

            case 2:
                Timber.d("CONNECTION_ABORTED_STATE");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;

            case 5:
                Timber.d("CAMERA_SWITCHING_STATE");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;

            // After the camera switch completes, this resends the rotation and restarts the start
            // timestamp.
            case 6:
                Timber.d("CAMERA_SWITCHED_STATE");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendRotation(mPublisher.getDisplayRotationInDegree(),0);
                        start = System.currentTimeMillis();
                    }
                });
                break;

            case 7:
                Timber.d("FAILED_STATE");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;

            case 8:
                Timber.d("CHANGING_BITRATE_STATE");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;

            case 9:
                Timber.d("LOADING_STATE");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;

            // ready to stream again: restart after a delay
            case 10:
                // Waits three seconds, then calls startStreaming, which restarts publishing only
                // if the publisher is in state 0 by then.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startStreaming();
                    }
                }, 3000);
                Timber.d("ready to stream again");
                break;

            case 15:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
            default:
                Timber.e("unknown state");
        }
    }

    /**
     * Tries the other camera id. If the publisher returns nonzero, the previous id is restored; on
     * success the zoom level is reset.
     */
    @OnClick(R.id.switchCamera)
    public void switchCamera() {
        // state 5: camera switch already in progress
        if (mPublisher.getState() != 5) {
            int prevCamId = mCurrentCameraId;

            // toggle between camera ids 0 and 1
            if (mCurrentCameraId == 0) {
                mCurrentCameraId = 1;
            } else {
                mCurrentCameraId = 0;
            }

            if (mPublisher.switchCamera(mCurrentCameraId) != 0) {
                mCurrentCameraId = prevCamId;
            } else {
                mCurrentZoomLevel = 0;
            }
        }
    }

    /**
     * Forwards the rotation to pushRotation together with the fragment's id.
     */
    private void sendRotation(final int rotate, long timestamp) {
        pushRotation(rotate, timestamp, getId());
    }

    /**
     * Reports the rotation in degrees for session idLive to the server. The reply is only logged.
     */
    private void pushRotation(int rotate, long timestamp, int id) {
        LiveService liveService = ServiceBuilder.build(LiveService.class);
        liveService.sendRotation(String.valueOf(idLive), rotate, hash)
                .enqueue(new RetrofitCallback<com.solletra.core.Error>(com.solletra.core.Error.class) {
                    @Override
                    protected void onFailure(String message) {
                        Timber.e(message);
                    }

                    @Override
                    public void onSuccess(com.solletra.core.Error model) {
                        Timber.d(model.getError());
                    }
                });
    }

    /**
     * Re-reads the display rotation, hands it to the publisher and reports it in degrees, with the
     * time elapsed since start.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

        mPublisher.setDisplayRotation(orientation);
        sendRotation(mPublisher.getDisplayRotationInDegree(), System.currentTimeMillis() - start);
    }

    @Override
    public void onBitrateChanged(int kbps) {

    }

    @Override
    public void onConnect() {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onDataSentChanged(int sent) {

    }

    /**
     * A plugged headset turns the publisher's echo cancellation off.
     */
    @Override
    public void onPlugged() {
        mPublisher.disableEchoCancellation();
    }

    /**
     * An unplugged headset turns echo cancellation back on, and the publisher's result is returned
     * to HeadsetHelper.
     */
    @Override
    public boolean onUnplugged() {
        return mPublisher.enableEchoCancellation();
    }

    /**
     * This fragment supplies no view model to BaseFragment.
     */
    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        return null;
    }
}
