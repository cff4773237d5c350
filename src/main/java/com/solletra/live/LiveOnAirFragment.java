/*
 * Shows the on-air screen while the user broadcasts live: streamer name and avatar, a
 * reverse-ordered comment list, like and viewer counts, an elapsed-time clock and a panel for a
 * guest debater's stream. One BroadcastReceiver takes the local broadcasts for comments, viewers,
 * likes, broadcast start and guest debate events and sends each to a handler that updates these
 * views. Receiver and headset listening are registered through registerReceivers under the
 * initialized flag, dropped in onPause and registered again in onResume. Several actions cast
 * getParentFragment to CameraFragment, so the fragment must sit inside one.
 */
package com.solletra.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.comments.CommentBottomSheetDialogFragment;
import com.solletra.core.BaseFragment;
import com.solletra.core.CommentItem;
import com.solletra.core.LikeImage;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.solletra.core.ViewModel;
import com.solletra.core.audio.AudioPlayerDelegate;
import com.solletra.core.video.Debater;
import com.solletra.core.video.PlayerService;
import com.solletra.core.video.VideoInfo;
import com.solletra.live.invite.GuestHelper;
import com.solletra.live.invite.InviteService;
import com.solletra.live.invite.LiveInviteDialog;
import com.solletra.player.MultiplePlayerHelper;
import com.solletra.player.ProfileViewDialog;
import com.bumptech.glide.Glide;

import io.reactivex.functions.Consumer;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import timber.log.Timber;

public class LiveOnAirFragment extends BaseFragment implements AutoShareHelper.OnSharedListener, CommentDelegate, HeadsetHelper.OnHeadsetChangeStateListener, LiveInviteDialog.InviteListener {

  /**
   * Inflated root, also used for postDelayed calls and as the host of the floating like animation.
   */
  private ViewGroup view;

  private AutoShareHelper autoShareHelper;

  @BindView(R.id.connecting)
  ViewGroup connecting;

  @BindView(R.id.elapsedTime)
  TextView elapsedTime;

  @BindView(R.id.heartsCount)
  TextView heartsCount;

  @BindView(R.id.viewCount)
  TextView viewCount;

  @BindView(R.id.viewer_1)
  ImageView viewer1;

  @BindView(R.id.viewer_3)
  ImageView viewer3;

  @BindView(R.id.viewer_2)
  ImageView viewer2;

  @BindView(R.id.listComments)
  RecyclerView listComments;

  @BindView(R.id.camera_switch)
  ImageButton cameraSwitch;

  @BindView(R.id.audioToolbar)
  ViewGroup audioToolbar;

  @BindView(R.id.voiceMessageUsername)
  TextView voiceMessageUsername;

  @BindView(R.id.headset)
  ImageView headset;

  @BindView(R.id.aec_image)
  ImageView aecImage;

  @BindView(R.id.guest)
  RelativeLayout guest;

  @BindView(R.id.guestStatus)
  TextView guestStatus;

  @BindView(R.id.guestUsername)
  TextView guestUsername;

  @BindView(R.id.guestProgressBar)
  ProgressBar guestProgressBar;

  @BindView(R.id.invite)
  ImageButton invite;

  @BindView(R.id.share)
  ImageButton share;

  @BindView(R.id.stopLive)
  ImageButton stopLive;

  @BindView(R.id.toggleChat)
  ImageButton toggleChat;

  @BindView(R.id.username)
  TextView username;

  @BindView(R.id.avatar)
  ImageView avatar;

  /**
   * Read from the arguments; when true the camera-switch button is hidden.
   */
  private boolean isGoPro;

  private LikeHelper likeHelper;

  private CommentAdapter adapter;

  private boolean started;

  private CommentsClickHandler commentsClickHandler;

  private CommentItem selectedComment;

  private AudioPlayerDelegate audioPlayerDelegate;

  private GuestHelper guestHelper;

  private UserInfo guestInfo;

  /**
   * Like count shown in heartsCount; seeded by updateInfo and raised by one per like broadcast.
   */
  private long heart;

  /**
   * Player for the guest stream; null until initDebater runs, and onRotation uses that null to
   * decide whether debater info must be loaded first.
   */
  private MultiplePlayerHelper helper;

  /**
   * Broadcast start in epoch milliseconds; 0 means unknown, and started() then uses the current
   * time.
   */
  private long startedTime;

  /**
   * One Timer for the fragment; every started() call adds a ticking task to it, and all of them
   * are cancelled only in onDestroy.
   */
  private Timer myTimer;

  private HeadsetHelper headsetHelper;

  private BroadcastReceiver receiver;

  private String hash;

  /**
   * Last rotation received, applied to each new guest player in initDebater.
   */
  private int guestRotation;

  private String debaterRtmpUrl;

  /**
   * Keeps registerReceivers from registering twice in one resume cycle; onPause clears it.
   */
  private boolean initialized;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    view = (ViewGroup) inflater.inflate(R.layout.fragment_live_on_air, container, false);
    ButterKnife.bind(this, view);

    autoShareHelper = new AutoShareHelper(getContext(), this);
    audioPlayerDelegate = new AudioPlayerDelegate(getContext());

    // getBoolean yields false when the key is absent, so the camera switch stays visible by
    // default.
    isGoPro = getArguments().getBoolean("isGoPro");
    if (isGoPro) {
      cameraSwitch.setVisibility(View.GONE);
    }

    guestHelper = new GuestHelper();

    likeHelper = new LikeHelper(getActivity());
    likeHelper.setViews(viewer1, viewer2, viewer3, viewCount);

    UserData userData = new UserData(getContext());
    hash = userData.getHash();

    UserData ud = new UserData(getActivity());
    User user = ud.getUser();
    Glide.with(this)
        .load(user.getAvatar())
        .bitmapTransform(new CropCircleTransformation(getContext()))
        .into(avatar);

    username.setText(user.getFullName());
    heartsCount.setText(String.valueOf(0));

    // Turning off change animations redraws an updated row in place instead of cross-fading it.
    RecyclerView.ItemAnimator animator = listComments.getItemAnimator();
    if (animator instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
    }

    // Setup comments list
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    // Reverse layout draws position 0 at the bottom, which is where onNewComment scrolls after
    // adding.
    linearLayoutManager.setReverseLayout(true);
    listComments.setLayoutManager(linearLayoutManager);

    commentsClickHandler = new CommentsClickHandler(getContext(), this);
    commentsClickHandler.setAudioPlayerDelegate(audioPlayerDelegate);

    // Adapter and click handler reference each other: the handler gets player-state events from
    // the adapter and also needs the adapter itself.
    adapter = new CommentAdapter(this, null);
    adapter.setPlayerStateListener(commentsClickHandler);
    listComments.setAdapter(adapter);
    commentsClickHandler.setAdapter(adapter);

    headsetHelper = new HeadsetHelper(getContext(), aecImage, headset);
    headsetHelper.setListener(this);

    // Must follow the HeadsetHelper creation, because registerReceivers calls
    // headsetHelper.register.
    initReceiver();

    // Created before the started branch, since started() schedules its ticking task on this timer.
    myTimer = new Timer();

    // Joining a broadcast already running: the passed start time keeps the clock continuous
    // (absent "time" gives 0, so started() uses now), then current stats are fetched for
    // updateInfo, with errors only logged.
    started = getArguments().getBoolean("started");
    if (started) {
      startedTime = getArguments().getLong("time", 0);
      started();
      String idMedia = String.valueOf(((CameraFragment) getParentFragment()).getIdLive());
      UserData ud1 = new UserData(getContext());
      String hash = ud1.getHash();
      PlayerService playerService = ServiceBuilder.build(PlayerService.class);
      playerService.get(idMedia, hash)
          .compose(applySchedulers())
          .subscribe(new Consumer<VideoInfo>() {
            @Override
            public void accept(VideoInfo result) throws Exception {
              updateInfo(result);
            }
          }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
              Timber.e(throwable.getMessage(), throwable);
            }
          });
    }

    return view;
  }

  private void initReceiver() {
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Timber.d(intent.getAction());

        String action = intent.getAction();

        // Each case matches one action registered in registerReceivers; other actions fall through
        // and are ignored.
        switch (action) {
          case "BROADCAST_STARTED":
            started();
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
            onNewLike();
            break;
          case "DEBATE_GUEST_STREAM_STARTED":
            onDebateStarted(intent.getExtras());
            break;
          case "BROADCAST_LIVE_DEBATER_ROTATION":
            onRotation(intent.getExtras());
            break;
          case "BROADCAST_LIVE_DEBATER_ENDED":
            onDebateEnded();
            break;
        }
      }
    };

    // Registration happens here as well as in onResume, so broadcasts can arrive while the view is
    // still being set up.
    registerReceivers();
  }

  /**
   * Collapses the guest panel by scaling it to zero rather than hiding it, so initDebater scales
   * it back to 1; helper keeps its value, so a later rotation goes to it instead of triggering
   * loadDebaterInfo.
   */
  private void onDebateEnded() {
    guestProgressBar.setVisibility(View.GONE);
    if (helper != null) {
      helper.deleteGuestView();
    }
    guestStatus.setText(getString(R.string.disconnected));
    guest.animate().setDuration(300).scaleX(0f).scaleY(0f).start();
    headset.setVisibility(View.GONE);
    aecImage.setVisibility(View.GONE);
    headsetHelper.unmanage();
  }

  /**
   * Waits one second, then stores the rotation and applies it to the current guest player; with no
   * player yet it loads debater info, and initDebater applies the stored rotation.
   */
  private void onRotation(final Bundle extras) {
    view.postDelayed(new Runnable() {
      @Override
      public void run() {
        guestRotation = extras.getInt("rotate");
        if (helper != null) {
          helper.rotateGuest(guestRotation);
        } else {
          loadDebaterInfo(extras.getInt("idMedia"));
        }
      }
    }, 1000);
  }

  /**
   * Fetches the live's VideoInfo by the live id, then takes the first debater whose media id
   * equals idMedia and starts its stream; no match leaves things unchanged and errors are only
   * logged.
   */
  private void loadDebaterInfo(final int idMedia) {
    String idMediaStr = String.valueOf(((CameraFragment) getParentFragment()).getIdLive());
    PlayerService playerService = ServiceBuilder.build(PlayerService.class);
    playerService.get(idMediaStr, hash)
        .compose(applySchedulers())
        .subscribe(new Consumer<VideoInfo>() {
          @Override
          public void accept(VideoInfo result) throws Exception {
            for (Debater debater : result.getDebaters()) {
              if (debater.getIdMedia() == idMedia) {
                debaterRtmpUrl = debater.getRtmp_url();
                initDebater();
                break;
              }
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            Timber.e(throwable.getMessage(), throwable);
          }
        });
  }

  private void registerReceivers() {
    if (!initialized) {
      initialized = true;
      headsetHelper.register();

      // One IntentFilter per action, all on the same receiver; LocalBroadcastManager delivers only
      // broadcasts sent within this app's process.
      String[] filters = {
          "BROADCAST_NEW_COMMENT",
          "BROADCAST_NEW_VIEWER",
          "BROADCAST_NEW_VIEW",
          "DEBATE_GUEST_STREAM_STARTED",
          "BROADCAST_LIVE_DEBATER_ROTATION",
          "BROADCAST_LIVE_DEBATER_ENDED",
          "BROADCAST_NEW_LIKE",
          "BROADCAST_STARTED"
      };

      LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
      for (String filter : filters) {
        lbm.registerReceiver(receiver, new IntentFilter(filter));
      }
    }
  }

  private void onDebateStarted(Bundle extras) {
    debaterRtmpUrl = extras.getString("rtmp_url");
    initDebater();
  }

  /**
   * Shows the panel in a connecting state, builds a new guest player with the stored rotation
   * before adding the stream view, starts playback, and lets headsetHelper manage audio.
   */
  private void initDebater() {
    guestProgressBar.setVisibility(View.VISIBLE);
    guestStatus.setText(getString(R.string.connecting));
    guest.setVisibility(View.VISIBLE);
    guest.animate().scaleX(1f).scaleY(1f).setDuration(300).start();

    helper = new MultiplePlayerHelper(getActivity(), guest);
    helper.rotateGuest(guestRotation);
    helper.addDebatePipView(debaterRtmpUrl);
    helper.play();

    headsetHelper.manage();
  }

  /**
   * Pauses the guest player and stops listening; initialized is reset so onResume registers again.
   */
  @Override
  public void onPause() {
    super.onPause();

    if (helper != null) {
      helper.onPause();
    }

    if (receiver != null) {
      initialized = false;
      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }
    if (headsetHelper != null) {
      headsetHelper.unregister();
    }

    // Reset even when receiver is null, so a later registerReceivers still runs.
    initialized = false;
  }

  @Override
  public void onResume() {
    super.onResume();

    if (helper != null) {
      helper.onResume();
    }

    registerReceivers();
  }

  /**
   * Adds a system row "<username> joined" of type 10; the id joins user id and current
   * milliseconds, so user 42 at time 1000 gives "421000" and repeat joins get distinct ids.
   */
  private void onNewView(Bundle extras) {
    CommentItem commentItem = new CommentItem();
    commentItem.setText(extras.getString("username") + " joined");
    commentItem.setSystem(true);
    commentItem.setUsername("");
    commentItem.setType(10);
    commentItem.setIdComment("" + extras.getLong("idUser") + System.currentTimeMillis());
    adapter.addItem(commentItem);

    likeHelper.addViewer(extras.getString("avatar"));
  }

  /**
   * Raises the count and floats a heart animation over the root view.
   */
  private void onNewLike() {
    heart++;
    heartsCount.setText(String.valueOf(heart));

    LikeImage likeImage = new LikeImage(view, getContext(), "", true);
    likeImage.animate();
  }

  /**
   * Replaces the shown viewer count with the broadcast value; getInt gives 0 when the extra is
   * missing.
   */
  private void onNewViewer(Bundle extras) {
    int vcnt = extras.getInt("vcnt");

    likeHelper.updateViewCount(vcnt);
  }

  /**
   * Adds the parcelled comment and scrolls to position 0, the bottom of the reversed list.
   */
  private void onNewComment(Bundle extras) {
    CommentItem commentItem = (CommentItem) extras.getParcelable("COMMENT");
    adapter.addItem(commentItem);
    listComments.scrollToPosition(0);
  }

  /**
   * Opens the invite dialog for this live with the fragment as listener, so the chosen user comes
   * back through onInviteUser(UserInfo).
   */
  @OnClick(R.id.invite)
  public void onInviteUser() {
    LiveInviteDialog dialog = new LiveInviteDialog();
    dialog.setIdLive(String.valueOf(((CameraFragment) getParentFragment()).getIdLive()));
    dialog.setListener(this);
    FragmentManager fm = getChildFragmentManager();
    dialog.show(fm, "fragment_edit_name");
  }

  /**
   * Shares the live's media link as plain text through a chooser, with the live id appended to the
   * path.
   */
  @OnClick(R.id.share)
  public void onShare() {
    String urlToShare = "https://www.streamhost.example/media/" + String.valueOf(((CameraFragment) getParentFragment()).getIdLive());

    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
    sharingIntent.setType("text/plain");
    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    getActivity().startActivity(Intent.createChooser(sharingIntent, getString(R.string.live_sharing_text)));
  }

  /**
   * Flips the list between GONE and VISIBLE and dims the tapped button to half opacity while the
   * list is hidden; the parameter shadows the root view field.
   */
  @OnClick(R.id.toggleChat)
  public void onChatToggle(View view) {
    int visible = listComments.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
    listComments.setVisibility(visible);

    view.setAlpha(listComments.getVisibility() == View.GONE ? .5f : 1f);
  }

  @OnClick(R.id.stopLive)
  public void onStopStreaming() {
    ((CameraFragment) getParentFragment()).stopStreaming();
  }

  @Override
  protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
    return null;
  }

  /**
   * Stores the guest for dropGuest, shows the panel and connects; the status reads disconnected
   * until initDebater sets it to connecting.
   */
  @Override
  public void onInviteUser(UserInfo userInfo) {
    guestInfo = userInfo;
    guest.setVisibility(View.VISIBLE);
    guestUsername.setText(userInfo.getUsername());
    guestHelper.connect();

    guestStatus.setText(getString(R.string.disconnected));
  }

  /**
   * Hides the panel, disconnects, and asks the server to cancel the invite using guestInfo's user
   * id, so onInviteUser(UserInfo) must have run first; either result is only logged.
   */
  @OnClick(R.id.dropGuest)
  public void dropGuest() {
    guest.setVisibility(View.GONE);
    guestHelper.disconnect();

    InviteService inviteService = ServiceBuilder.build(InviteService.class);
    inviteService.cancel(String.valueOf(guestInfo.getIdUser()), hash)
        .enqueue(new RetrofitCallback<com.solletra.core.Error>(com.solletra.core.Error.class) {
          @Override
          protected void onFailure(String error) {
            Timber.e(error);
          }

          @Override
          public void onSuccess(com.solletra.core.Error result) {
            Timber.e("" + result.getError());
          }
        });
  }

  @OnClick(R.id.camera_switch)
  public void switchCamera() {
    ((CameraFragment) getParentFragment()).switchCamera();
  }

  /**
   * Releases the guest player, comment handler and audio player; cancel stops every ticking task
   * and purge drops them from the timer queue.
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
    if (audioPlayerDelegate != null) {
      audioPlayerDelegate.destroy();
    }

    if (myTimer != null) {
      myTimer.cancel();
      myTimer.purge();
    }
  }

  /**
   * Runs from onCreateView for a resumed broadcast and on BROADCAST_STARTED, and each call
   * schedules another ticking task.
   */
  public void started() {
    if (startedTime == 0) {
      startedTime = System.currentTimeMillis();
    }

    displayTime();

    final Handler handler = new Handler(getActivity().getMainLooper());
    TimerTask myTimerTask = new TimerTask() {
      @Override
      public void run() {
        handler.post(new Runnable() {
          public void run() {
            // Elapsed whole seconds split into h:mm:ss; 3,725,000 ms gives 3725 s, shown as
            // "1:02:05".
            long realDuration = (System.currentTimeMillis() - startedTime) / 1000;

            String duration = String.format(Locale.getDefault(), "%d:%02d:%02d", realDuration / 3600, (realDuration % 3600) / 60, (realDuration % 60));

            elapsedTime.setText(duration);
          }
        });
      }
    };

    // Ticks every 500 ms starting at once; the update is posted to the main looper because
    // TimerTask runs on the timer's own thread.
    myTimer.schedule(myTimerTask, 0, 500);
  }

  @Override
  public void setPlayingComment(CommentItem comment) {
    selectedComment = comment;
  }

  /**
   * Plays the comment recorded by setPlayingComment, which must be called first.
   */
  @Override
  public void play() {
    audioPlayerDelegate.setSourceAndPlay(selectedComment.getMediaUrl(), selectedComment.getDuration());
  }

  @Override
  public void pause() {
    audioPlayerDelegate.pause();
  }

  /**
   * A comment by someone else opens a bottom sheet set up with the live id, the commenter, their
   * voice permission and the shared adapter; the user's own comment opens their profile dialog.
   */
  @Override
  public void onItemClick(CommentItem comment) {
    final long commentIdUser = comment.getIdUser();

    UserData userData = new UserData(getContext());
    long idUser = userData.getUserId();
    if (idUser != commentIdUser) {
      CommentBottomSheetDialogFragment bottomSheetDialogFragment = new CommentBottomSheetDialogFragment();
      bottomSheetDialogFragment.setIdMedia(((CameraFragment) getParentFragment()).getIdLive());
      bottomSheetDialogFragment.setUser(comment.getUser());
      bottomSheetDialogFragment.setVoiceEnabled(comment.getVoicePermission());
      bottomSheetDialogFragment.setAdapter(adapter);
      bottomSheetDialogFragment.show(getChildFragmentManager(), bottomSheetDialogFragment.getTag());
    } else {
      ProfileViewDialog dialog = new ProfileViewDialog();
      dialog.setUser(comment.getUser());
      dialog.show(getChildFragmentManager(), "ProfileViewDialog");
    }
  }

  /**
   * Each call schedules its own auto-share after six seconds, so repeated start calls share again.
   */
  public void displayTime() {
    // Auto-share, then swap the connecting indicator for the elapsed time
    view.postDelayed(new Runnable() {
      @Override
      public void run() {
        autoShareHelper.share(((CameraFragment) getParentFragment()).getIdLive());
        connecting.setVisibility(View.GONE);
        elapsedTime.setVisibility(View.VISIBLE);
      }
    }, 6000);
  }

  @Override
  public void onPlugged() {

  }

  @Override
  public boolean onUnplugged() {
    return false;
  }

  /**
   * Reports the share as a system row whose id is "shared" plus the current milliseconds.
   */
  @Override
  public void onShared(String message) {
    CommentItem commentItem = new CommentItem();
    commentItem.setUsername("");
    commentItem.setText(message);
    commentItem.setCommentTime(System.currentTimeMillis());
    commentItem.setIdComment("shared" + System.currentTimeMillis());
    commentItem.setSystem(true);
    adapter.addItem(commentItem);
  }

  /**
   * Needs onCreateView to have run, since commentsClickHandler is created there.
   */
  public void setIdMedia(long idMedia) {
    commentsClickHandler.setIdMedia(String.valueOf(idMedia));
  }

  /**
   * Replaces the local like count with the server total, so later like broadcasts count up from
   * it; total viewers is narrowed to int for the view counter.
   */
  public void updateInfo(VideoInfo result) {
    heart = result.getStats().getLikes();
    heartsCount.setText(String.valueOf(heart));

    int count = (int) result.getStats().getTotalViewers();
    likeHelper.updateViewCount(count);
  }
}
