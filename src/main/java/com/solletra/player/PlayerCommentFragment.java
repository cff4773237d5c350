/*
 * Runs the comment overlay of a player screen: the comment list, the text and voice input form, a
 * rating tap and a long-press seek timeline, all driven by a parent PlayerActivityFragment.
 * onCreateView binds the views, builds the adapter and CommentManager, and subscribes to local
 * broadcasts (new comment, like, voice permission, block) and to text and editor events, which it
 * routes into adapter and view updates. The parent pushes state in through setVideo, updateTime,
 * initTimelineManager, updatePoints and chatAvailable, and this fragment calls back into the
 * parent for the current time, seeking and enabling or disabling its pager. Several of these entry
 * points check bound views for null, so they can arrive before or after onCreateView. The
 * broadcast registration is guarded by a flag that onPause clears and onResume sets again.
 */
package com.solletra.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTouch;

import com.solletra.comments.CommentBottomSheetDialogFragment;
import com.solletra.comments.CommentManager;
import com.solletra.comments.CommentService;
import com.solletra.core.CommentItem;
import com.solletra.core.LikeImage;
import com.solletra.core.R;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.RxBroadcastReceiver;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;
import com.solletra.core.UserFragment;
import com.solletra.core.audio.AudioPlayerDelegate;
import com.solletra.core.audio.AudioSwipeHelper;
import com.solletra.core.video.VideoInfo;
import com.solletra.live.CommentAdapter;
import com.solletra.live.CommentDelegate;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent;

import io.reactivex.functions.Consumer;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Beyond the Fragment lifecycle, the overridden methods play, pause, setPlayingComment,
 * onItemClick, getCurrentTime, seekTo and onFail are how the adapter, the timeline manager and the
 * audio swipe helper call back into this fragment.
 */
public class PlayerCommentFragment extends UserFragment implements AudioSwipeHelper.UploadListener, CommentDelegate, TimelineManager.OnTimeChangeListener {

    @BindView(R.id.commentRecyclerView) RecyclerView commentRecyclerView;
    @BindView(R.id.commentWrapper) ViewGroup commentWrapper;
    @BindView(R.id.timeTextView) TextView timeTextView;
    @BindView(R.id.playButton) ImageView playButton;
    @BindView(R.id.overlayView) ViewGroup overlayView;
    @BindView(R.id.commentFormView) RelativeLayout commentFormView;
    @BindView(R.id.rewindHintView) TextView rewindHintView;
    @BindView(R.id.audioControl) ViewGroup audioControl;
    @BindView(R.id.timelineLayout) RelativeLayout timelineLayout;
    @BindView(R.id.chatLoadingView) ViewGroup chatLoadingView;
    @BindView(R.id.sendButton) ImageView sendButton;
    @BindView(R.id.commentEditText) EditText commentEditText;
    @BindView(R.id.emojiButton) ImageView emojiButton;
    @BindView(R.id.limiter) View limiter;

    /**
     * Holds the one tooltip last shown about voice access or an audio failure; grant and revoke
     * hide it before building a replacement.
     */
    private Tooltip.TooltipView voiceHint;
    /**
     * The y of the last ACTION_DOWN on the comment list, compared on ACTION_UP to tell a tap from
     * a scroll.
     */
    private float startY;
    /**
     * Set from VideoInfo in setVideo and flipped by permission broadcasts; while true, the text
     * watcher swaps the audio control against the send button.
     */
    private boolean isVoiceEnabled;
    private boolean needToHideHint = true;
    private AudioPlayerDelegate audioPlayerDelegate;
    private BroadcastReceiver receiver;
    /**
     * Stops registerReceiver from adding the receiver twice when both onCreateView and onResume
     * run; onPause clears it.
     */
    private boolean registered;
    /**
     * Set through setPlayingComment by the adapter and read by play(), so it must be set before
     * play is called.
     */
    private CommentItem selectedComment;
    /**
     * Pending delayed display of the timeline; each long press cancels the previous one and
     * schedules a new one.
     */
    private Timer timerForTimeline;
    private VideoInfo info;
    private ViewGroup view;
    private boolean isSplitScreen;
    private TimelineManager timelineManager;
    /**
     * True while the timeline overlay is shown; it makes touches on the timeline seek instead of
     * rate, and the next ACTION_UP close it.
     */
    private boolean displayTimeline;
    private CommentService commentService;
    private String idMedia;
    private AudioSwipeHelper swipeHelper;
    /**
     * Remembers the chat state, so a chatAvailable or chatUnavailable call made before views exist
     * is applied once they are bound.
     */
    private boolean available;

    private CommentAdapter adapter;
    private CommentManager commentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = (ViewGroup) inflater.inflate(R.layout.fragment_comment, container, false);
        ButterKnife.bind(this, view);

        // The parent must be a PlayerActivityFragment; this cast and the later ones fail on any
        // other parent.
        info = ((PlayerActivityFragment) getParentFragment()).getInfo();

        swipeHelper = new AudioSwipeHelper();
        swipeHelper.setListener(this);

        adapter = new CommentAdapter(this, view);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // Reverse layout places adapter position 0 at the bottom edge, which is the position
        // onNewComment scrolls to after adding a comment.
        manager.setReverseLayout(true);
        manager.setAutoMeasureEnabled(false);

        // The listener only observes touches; returning false below leaves scrolling and item
        // clicks to the RecyclerView.
        commentRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startY = event.getY();
                }

                // a tap without vertical scrolling counts as a rating
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // A 20 px vertical limit separates taps from drags: down at y=300 and up at
                    // y=312 moves 12 px and rates, while up at y=340 moves 40 px and does not.
                    if (Math.abs(event.getY() - startY) < 20) {
                        rate(event);
                    }
                }

                return false;
            }
        });

        commentRecyclerView.setLayoutManager(manager);
        commentRecyclerView.setAdapter(adapter);

        // Built after the adapter is attached, from the info taken from the parent above and the
        // user token.
        commentManager = new CommentManager(info, commentRecyclerView, getToken());

        // The two methods skip view work while commentFormView is null, so the stored flag is
        // replayed here once the views are bound.
        if (available) {
            chatAvailable();
        } else {
            chatUnavailable();
        }

        adapter.setPlayerStateListener(this);
        audioPlayerDelegate = new AudioPlayerDelegate(getContext());

        // Dispatches on the action string; the cases match the four actions that registerReceiver
        // subscribes to.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "BROADCAST_NEW_COMMENT":
                        onNewComment(intent.getExtras());
                        break;
                    case "BROADCAST_NEW_LIKE":
                        onNewLike(intent.getExtras());
                        break;
                    case "ID_UPDATE_PERMISSION":
                        updateVoicePermission(intent.getExtras());
                        break;
                    case "BROADCAST_BLOCK_USER":
                        blockUser(intent.getExtras());
                        break;
                }
            }
        };

        registerReceiver();
        // Sets the initial list margins for the current orientation; onConfigurationChanged
        // repeats this on rotation.
        updateCommentsLayout(getActivity().getResources().getConfiguration().orientation);

        // Chat availability arrives as a separate broadcast stream tied to the fragment lifecycle,
        // not through the receiver registered above.
        RxBroadcastReceiver.create(getContext(), new IntentFilter("CHAT_AVAILABLE"))
                .compose(provider.bindToLifecycle())
                .subscribe(new Consumer<Intent>() {
                    @Override
                    public void accept(Intent intent) throws Exception {
                        chatAvailable();
                    }
                });

        RxTextView.afterTextChangeEvents(commentEditText)
                .compose(provider.bindToLifecycle())
                .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                    @Override
                    public void accept(TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) throws Exception {
                        // Whitespace counts as empty, so typing only spaces keeps the send button
                        // hidden.
                        boolean empty = commentEditText.getText().toString().trim().isEmpty();
                        sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);

                        // With voice enabled, exactly one of the send button and the audio control
                        // is visible: audio while the field is empty, send once text is typed.
                        if (isVoiceEnabled) {
                            audioControl.setVisibility(sendButton.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
                        }
                    }
                });

        RxTextView.editorActionEvents(commentEditText)
                .compose(provider.bindToLifecycle())
                .subscribe(new Consumer<TextViewEditorActionEvent>() {
                    @Override
                    public void accept(TextViewEditorActionEvent event) throws Exception {
                        // Only the keyboard's send action posts; the time is the parent's raw
                        // value, the same one other methods divide by 1000 to get seconds.
                        if (event.actionId() == EditorInfo.IME_ACTION_SEND) {
                            int time = ((PlayerActivityFragment) getParentFragment()).getCurrentTime();
                            commentManager.send(commentEditText, time);
                        }
                    }
                });

        // Used by rate to post taps on the list or timeline as ratings.
        commentService = ServiceBuilder.build(CommentService.class);

        return view;
    }

    /**
     * Registers the single receiver once for each of the four actions; the flag makes repeated
     * calls no-ops until onPause resets it.
     */
    private void registerReceiver() {
        if (!registered) {
            registered = true;

            String[] receiveActions = new String[]{
                    "BROADCAST_NEW_COMMENT",
                    "BROADCAST_NEW_LIKE",
                    "BROADCAST_BLOCK_USER",
                    "ID_UPDATE_PERMISSION"
            };

            for (String action : receiveActions) {
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(action));
            }
        }
    }

    /**
     * Records the state, then, if views are bound, hides the form and shows the loading view
     * instead.
     */
    public void chatUnavailable() {
        this.available = false;

        if (commentFormView != null) {
            commentFormView.setVisibility(View.GONE);
            chatLoadingView.setVisibility(View.VISIBLE);
        }
    }

    public void chatAvailable() {
        this.available = true;

        if (commentFormView != null) {
            // The loading view slides up 200 px over 100 ms while the form slides in from 200 px
            // below; fill-after is off, so both views end at their laid-out positions.
            TranslateAnimation fadeOutLoading = new TranslateAnimation(0, 0, 0, -200);
            fadeOutLoading.setDuration(100);
            fadeOutLoading.setFillAfter(false);
            fadeOutLoading.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The loading view is hidden only when its slide finishes, so the motion stays
                    // visible.
                    chatLoadingView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            chatLoadingView.startAnimation(fadeOutLoading);
            TranslateAnimation fadeInLoading = new TranslateAnimation(0, 0, 200, 0);
            fadeInLoading.setDuration(100);
            fadeInLoading.setFillAfter(false);

            commentFormView.startAnimation(fadeInLoading);
            commentFormView.setVisibility(View.VISIBLE);
        }
    }

    private void onNewLike(Bundle extras) {
        // The broadcast extras are not read; every like plays the same LikeImage animation over
        // the root view.
        LikeImage image = new LikeImage(view, getContext(),"", false);
        image.animate();
    }

    private void onNewComment(Bundle extras) {
        // Expects the comment as a Parcelable under the key "COMMENT".
        adapter.addItem((CommentItem) extras.getParcelable("COMMENT"));
        commentRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers because onPause cleared the flag and unregistered the receiver.
        registerReceiver();

        // onPause destroys the delegate and nulls it, so it is rebuilt here.
        if (audioPlayerDelegate == null)
            audioPlayerDelegate = new AudioPlayerDelegate(getContext());

        // Each resume starts with the chat marked unavailable until a CHAT_AVAILABLE broadcast or
        // a chatAvailable call arrives.
        chatUnavailable();
    }

    @Override
    public void onPause() {
        super.onPause();

        registered = false;

        if (audioPlayerDelegate != null) {
            // Releases audio playback whenever the screen leaves the foreground.
            audioPlayerDelegate.destroy();
            audioPlayerDelegate = null;
        }

        if (receiver != null) {
            // LocalBroadcastManager removes the receiver from all four filters in one call.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null)
            adapter.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateCommentsLayout(newConfig.orientation);
    }

    private void updateCommentsLayout(int orientation) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) commentRecyclerView.getLayoutParams();
        int commentSplitMarginLeft = getResources().getDimensionPixelSize(R.dimen.comment_split_margin_left);
        int commentMarginBottom = getResources().getDimensionPixelSize(R.dimen.comment_margin_bottom);

        // The extra left margin applies only in landscape split screen; the bottom margin is
        // applied in every case.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && isSplitScreen) {
            layoutParams.setMargins(commentSplitMarginLeft, 0, 0, commentMarginBottom);
        } else {
            layoutParams.setMargins(0, 0, 0, commentMarginBottom);
        }

        commentRecyclerView.setLayoutParams(layoutParams);
    }

    private void updateVoicePermission(Bundle object) {
        long yourId = getIdUser();
        long blockedUserId = object.getLong("idUser");
        boolean blocked = object.getBoolean("blocked");

        // The broadcast carries a target user id; only a change for the current user alters this
        // screen.
        if (yourId == blockedUserId) {
            updatePermission(blocked);
        }
    }

    public void updatePermission(final Boolean blocked) {
        // Posts to the UI thread, so callers on any thread may call this; blocked true revokes
        // voice access, false grants it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (blocked) {
                    revokeVoicePermission();
                } else {
                    grantVoicePermission();
                }
            }
        });
    }

    private void grantVoicePermission() {
        isVoiceEnabled = true;

        // Shows the audio control and hides the send button, then anchors a success tooltip to the
        // audio control.
        audioControl.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        audioControl.setVisibility(View.VISIBLE);

        if (voiceHint != null) {
            voiceHint.hide();
        }

        // The tooltip closes on a touch inside or outside it or after a 3000 ms timeout, and it
        // activates and appears after 300 ms.
        voiceHint = Tooltip.make(
                getActivity(),
                new Tooltip.Builder(101)
                        .anchor(audioControl, Tooltip.Gravity.TOP)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 3000)
                        .activateDelay(300)
                        .showDelay(300)
                        .withStyleId(R.style.ToolTipBackgroundLayoutSuccess)
                        .text(getString(R.string.voice_message_access_granted))
                        .maxWidth(500)
                        .withArrow(true)
                        .withOverlay(false)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .build()
        );

        voiceHint.show();
    }

    private void revokeVoicePermission() {
        isVoiceEnabled = false;

        // Restores the send button in place of the audio control, and an error-styled tooltip is
        // anchored to the send button.
        hideAudioSender();

        sendButton.setVisibility(View.VISIBLE);

        if (voiceHint != null) {
            voiceHint.hide();
        }

        voiceHint = Tooltip.make(
                getActivity(),
                new Tooltip.Builder(101)
                        .anchor(sendButton, Tooltip.Gravity.TOP)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 3000)
                        .activateDelay(300)
                        .showDelay(300)
                        .withStyleId(R.style.ToolTipBackgroundLayoutError)
                        .text(getString(R.string.voice_message_access_revoked))
                        .maxWidth(500)
                        .withArrow(true)
                        .withOverlay(false)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .build()
        );

        voiceHint.show();
    }

    private void blockUser(Bundle object) {
        UserData data = new UserData(getActivity());
        long yourId = data.getUserId();
        long blockedUserId = object.getLong("idUser");

        // Only the current user's form is locked, posted to the UI thread; comment removal below
        // happens whichever user is blocked.
        if (yourId == blockedUserId) {
            commentEditText.post(new Runnable() {
                @Override
                public void run() {
                    blockUI();
                }
            });
        }

        blockUser(blockedUserId);
    }

    private void blockUI() {
        // Disables input and dims the form and the limiter to 40 percent opacity.
        commentEditText.setEnabled(false);
        commentEditText.setHint(R.string.blocked);
        sendButton.setVisibility(View.GONE);
        emojiButton.setVisibility(View.GONE);
        commentFormView.setAlpha(0.4f);
        limiter.setAlpha(0.4f);

        hideAudioSender();
    }

    private void hideAudioSender() {
        // Shows the send button and hides the audio control, the layout used whenever voice input
        // is not offered.
        sendButton.setVisibility(View.VISIBLE);
        audioControl.setVisibility(View.GONE);
    }

    public void blockUser(final long blockedUserId) {
        // Posted to the edit text's queue so the adapter changes on the UI thread even when called
        // from a broadcast.
        commentEditText.post(new Runnable() {
            @Override
            public void run() {
                adapter.removeByUserId(blockedUserId);
            }
        });
    }

    @Override
    public void setPlayingComment(CommentItem commentItem) {
        this.selectedComment = commentItem;
    }

    @Override
    public void play() {
        // Plays the comment chosen through setPlayingComment using its media URL and duration.
        audioPlayerDelegate.setSourceAndPlay(selectedComment.getMediaUrl(), selectedComment.getDuration());
    }

    @Override
    public void pause() {
        audioPlayerDelegate.pause();
    }

    /**
     * Chooses the dialog for a tapped comment: the video's creator tapping someone else's comment
     * gets the moderation sheet with a voice-permission toggle.
     */
    @Override
    public void onItemClick(CommentItem commentItem) {
        long commentIdUser = commentItem.getIdUser();

        UserData data = new UserData(getContext());
        boolean isCreator = false;
        if (data.getUser() != null) {
            isCreator = info.getIdUser() == data.getUserId();
        }

        // In every other case the profile dialog opens: the user tapped their own comment, is not
        // the creator, or no user is stored, which leaves isCreator false.
        if (data.getUserId() != commentIdUser && isCreator) {

            CommentBottomSheetDialogFragment bottomSheetDialogFragment = new CommentBottomSheetDialogFragment();
            bottomSheetDialogFragment.setIdMedia(info.getIdMedia());
            bottomSheetDialogFragment.setUser(commentItem.getUser());
            bottomSheetDialogFragment.setVoiceEnabled(commentItem.getVoicePermission());
            bottomSheetDialogFragment.setAdapter(adapter);
            bottomSheetDialogFragment.show(getChildFragmentManager(), bottomSheetDialogFragment.getTag());
        } else {
            ProfileViewDialog profileViewDialog = new ProfileViewDialog();
            profileViewDialog.setUser(commentItem.getUser());
            profileViewDialog.show(getChildFragmentManager(), "ProfileViewDialog");
        }
    }

    @OnLongClick(R.id.timelineLayout)
    public boolean timeline() {
        if (timelineManager != null) {
            prepareForSeek();
            return true;
        }

        return false;
    }

    @OnTouch(R.id.topLimiter)
    public boolean empty() {
        return true;
    }

    @OnTouch(R.id.timelineLayout)
    public boolean rate(MotionEvent event) {
        if (info != null) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any tap here first closes the soft keyboard.
            imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);

            // While the timeline is shown, every touch event moves the timeline's time.
            if (timelineManager != null && displayTimeline) {
                timelineManager.setTime(event);
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (displayTimeline) {
                    displayTimeline = false;
                    hideTimeline();
                } else {
                    // On release with no timeline, the tap is sent as a rating at the current
                    // second, for example 83500 ms becomes 83; live videos always rate at 0.
                    long currentTime = ((PlayerActivityFragment) getParentFragment()).getCurrentTime();

                    if (info.isLive()) {
                        currentTime = 0;
                    }

                    commentService.rate(info.getIdMedia(), getToken(), currentTime / 1000, 0, 0).enqueue(new RetrofitCallback<com.solletra.core.Error>(com.solletra.core.Error.class) {
                        @Override
                        protected void onFailure(String error) {
                            Timber.e(error);
                        }

                        @Override
                        public void onSuccess(com.solletra.core.Error result) {
                            Timber.i("" + result.getError());
                        }
                    });
                }
            }
        }

        return false;
    }

    private void prepareForSeek() {
        // Cancels a pending display, so only the most recent long press shows the timeline.
        if (timerForTimeline != null) {
            timerForTimeline.cancel();
            timerForTimeline.purge();
        }

        timerForTimeline = new Timer();
        timerForTimeline.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the view changes are posted
                // to the UI thread.
                timelineLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        timelineLayout.setVisibility(View.VISIBLE);
                        ((PlayerActivityFragment) getParentFragment()).disablePager();
                        displayTimeline = true;
                        timelineManager.render(timelineLayout, getContext());
                    }
                });
            }
        }, 300);
    }

    private void hideTimeline() {
        // Undoes prepareForSeek: hides the overlay, clears what the manager rendered and
        // re-enables the parent's pager.
        timelineLayout.setVisibility(View.GONE);
        timelineManager.clear();
        ((PlayerActivityFragment) getParentFragment()).enablePager();
    }

    @Override
    public void onFail() {
        voiceHint = Tooltip.make(
                getActivity(),
                new Tooltip.Builder(101)
                        .anchor(audioControl, Tooltip.Gravity.TOP)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 3000)
                        .activateDelay(300)
                        .showDelay(300)
                        .withStyleId(R.style.ToolTipBackgroundLayoutError)
                        .text(getString(R.string.error_audio))
                        .maxWidth(500)
                        .withArrow(true)
                        .withOverlay(false)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .build()
        );

        voiceHint.show();
    }

    @Override
    public long getCurrentTime() {
        long currentTime = ((PlayerActivityFragment) getParentFragment()).getCurrentTime() / 1000;

        if (info.isLive()) {
            currentTime = 0;
        } else if (currentTime > info.getDuration()) {
            currentTime = info.getDuration();
        }

        return currentTime;
    }

    @OnClick(R.id.playButton)
    public void replay(View view) {
        // Hides the end-of-play overlay that showPlayButton set up, resets the comment manager,
        // then restarts the player from 0.
        view.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
        rewindHintView.setVisibility(View.GONE);
        commentManager.replay();
        ((PlayerActivityFragment) getParentFragment()).seekTo(0);
    }

    @OnClick(R.id.sendButton)
    public void sendComment() {
        // Same path as the keyboard send action, using the parent's raw current time.
        int currentTime = ((PlayerActivityFragment) getParentFragment()).getCurrentTime();
        commentManager.send(commentEditText, currentTime);
    }

    public void showPlayButton() {
        // Shows the replay controls and overlay, which replay hides again.
        rewindHintView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
    }

    public void updateTime(final int time) {
        if (timeTextView != null) {
            // Posted to the UI thread; the time is in milliseconds and becomes whole seconds for
            // the comment manager and the clock.
            timeTextView.post(new Runnable() {
                @Override
                public void run() {
                    int sec = time / 1000;

                    commentManager.updateTime(sec);
                    commentManager.showComment(sec);

                    // Minutes are taken modulo one hour, so hours drop out of the display: 3725000
                    // ms gives 3725 s and shows 02:05.
                    String displayTime = String.format(Locale.getDefault(), "%02d:%02d", (sec % 3600) / 60, (sec % 60));
                    timeTextView.setText(displayTime);
                }
            });
        }
    }

    /**
     * Creating the manager is what enables long-press seeking, and updatePoints does nothing until
     * it exists.
     */
    public void initTimelineManager(MultiplePlayerHelper helper, String storyboard) {
        if (timeTextView != null) {
            timeTextView.setVisibility(View.VISIBLE);
        }

        timelineManager = new TimelineManager(this);
        timelineManager.setHelper(helper);
        timelineManager.setStoryboard(storyboard);
    }

    public void updatePoints(HeartsPage[] result) {
        if (timelineManager != null) {
            timelineManager.setPoints(result);
        }
    }

    @Override
    public void seekTo(final int time) {
        // Keeps the comment manager and the player at the same time when the timeline seeks.
        commentManager.seekTo(time);
        ((PlayerActivityFragment) getParentFragment()).seekTo(time);
    }

    public void hideRewind() {
        // Hides the clock and the rewind hint.
        this.needToHideHint = false;
        timeTextView.setVisibility(View.GONE);
        rewindHintView.setVisibility(View.GONE);
    }

    public void setVideo(VideoInfo result) {
        // Can run before views are bound; the null checks on commentManager, swipeHelper and
        // audioControl skip the parts not yet built.
        this.info = result;
        this.isVoiceEnabled = info.isVoice();

        if (commentManager != null) {
            commentManager.setVideo(info);
        }

        idMedia = String.valueOf(info.getIdMedia());
        if (swipeHelper != null && idMedia != null) {
            swipeHelper.init(audioControl, getActivity(), Long.parseLong(idMedia));
        }

        if (audioControl != null) {
            // A blocked user gets the locked form even when voice is allowed; otherwise voice
            // decides between the audio control and the send button.
            if (info.isBlocked()) {
                blockUI();
            } else if (info.isVoice()) {
                audioControl.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
            } else {
                hideAudioSender();
            }
        }
    }

    public void playState() {
        // Forwards the player's play state to the comment manager, or ignores it until
        // onCreateView has created the manager.
        if (commentManager != null) {
            commentManager.play();
        }
    }

    public void hideCommentForm() {
        // Hides the whole comment area, both the list and the form.
        commentWrapper.setVisibility(View.GONE);
    }
}
