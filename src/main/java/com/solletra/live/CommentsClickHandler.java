/*
 * Drives the audio toolbar and the comment actions of a live screen: as the adapter's
 * CommentDelegate it stores the comment to play, starts and pauses it through an
 * AudioPlayerDelegate, and opens a bottom sheet when a comment by another user is tapped. The same
 * ACTION_TIMER_UPDATE broadcasts that move the list's timers switch the toolbar button between the
 * pause and play icons. The player delegate, adapter, toolbar layout and media id arrive through
 * setters and are used by play, pause and comment taps, so they must be set before those calls;
 * destroy() releases the receiver.
 */
package com.solletra.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solletra.comments.CommentBottomSheetDialogFragment;
import com.solletra.core.BaseFragment;
import com.solletra.core.CommentItem;
import com.solletra.core.R;
import com.solletra.core.UserData;
import com.solletra.core.audio.AudioPlayerDelegate;

public class CommentsClickHandler implements View.OnClickListener, CommentDelegate {
    private final BaseFragment fragment;
    private final BroadcastReceiver timerReceiver;


    /**
     * Signed-in user's id from UserData, read once at construction; a value of 0 stops the bottom
     * sheet from opening.
     */
    private final long idUser;
    private Context context = null;
    private String idMedia;
    private CommentAdapter adapter;
    private AudioPlayerDelegate audioPlayerDelegate;
    private CommentItem playingComment;
    private View audioToolbarLayout;
    private ImageButton button;
    private TextView text;

    public CommentsClickHandler(Context context, BaseFragment fragment) {
        this.context = context;
        this.fragment = fragment;

        timerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the ended flag is read here; the timer text is used by the adapter.
                boolean isPlaying = !intent.getBooleanExtra("IS_ENDED", false);

                if (button != null) {
                    if (isPlaying) {
                        button.setImageResource(R.drawable.ic_pause_white);
                    } else {
                        button.setImageResource(R.drawable.ic_play_white);
                    }
                }
            }
        };

        UserData data = new UserData(context);
        idUser = data.getUserId();

        LocalBroadcastManager.getInstance(context)
                .registerReceiver(
                        timerReceiver,
                        new IntentFilter("ACTION_TIMER_UPDATE")
                );
    }

    public void onClick(CommentItem commentItem) {
        long commentIdUser = commentItem.getIdUser();

        // The sheet opens only for a known user tapping someone else's comment; tapping your own
        // comment does nothing.
        if (idUser != 0 && idUser != commentIdUser) {
            CommentBottomSheetDialogFragment bottomSheetDialogFragment = new CommentBottomSheetDialogFragment();

            // idMedia must hold a decimal number by now, as Long.parseLong throws
            // NumberFormatException on null or non-numeric text.
            long idMediaLong = Long.parseLong(idMedia);

            bottomSheetDialogFragment.setIdMedia(idMediaLong);
            bottomSheetDialogFragment.setUser(commentItem.getUser());
            bottomSheetDialogFragment.setLive(true);
            // The voice flag was copied from the adapter's granted list just before the tap was
            // passed here.
            bottomSheetDialogFragment.setVoiceEnabled(commentItem.getVoicePermission());
            bottomSheetDialogFragment.setAdapter(adapter);

            bottomSheetDialogFragment.show(
                    fragment.getChildFragmentManager(),
                    bottomSheetDialogFragment.getTag()
            );
        }
    }

    /**
     * Unregisters the timer receiver; the owning fragment calls it when it is destroyed.
     */
    public void destroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(timerReceiver);
    }

    public void setIdMedia(String idMedia) {
        this.idMedia = idMedia;
    }

    @Override
    public void setPlayingComment(CommentItem selectedComment) {
        playingComment = selectedComment;
    }

    @Override
    public void play() {
        // Nothing happens until setPlayingComment has stored a comment; the adapter calls it right
        // before play.
        if (playingComment != null) {
            if (audioToolbarLayout != null) {
                audioToolbarLayout.setVisibility(View.VISIBLE);
            }

            // The media URL and duration are taken from the stored comment.
            audioPlayerDelegate.setSourceAndPlay(playingComment.getMediaUrl(), playingComment.getDuration());

            if (button != null) {
                button.setImageResource(R.drawable.ic_play_white);
            }
            if (text != null) {
                text.setText(playingComment.getUsername());
            }
        }
    }

    @Override
    public void pause() {
        // Also clears the adapter's play flag, so the selected row redraws its player as paused.
        audioPlayerDelegate.pause();

        if (text != null) {
            text.setText(playingComment.getUsername());
        }

        if (button != null) {
            button.setImageResource(R.drawable.ic_play_white);
        }

        if (adapter != null) {
            adapter.setPlaying(false);
        }
    }

    @Override
    public void onItemClick(CommentItem selectedComment) {
        // Item taps from the adapter go through the same own-comment and user-id check as onClick.
        onClick(selectedComment);
    }

    public void setAudioPlayerDelegate(AudioPlayerDelegate audioPlayerDelegate) {
        this.audioPlayerDelegate = audioPlayerDelegate;
    }

    public void setAdapter(CommentAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAudioToolbarLayout(View audioToolbarLayout) {
        this.audioToolbarLayout = audioToolbarLayout;
    }

    /**
     * Clicks from the toolbar's close and play buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button_view: {
                closePlayer();
                break;
            }
            case R.id.play_button_view: {
                togglePlay();
                break;
            }
        }
    }

    /**
     * Pauses first, then hides the toolbar.
     */
    private void closePlayer() {
        pause();

        if (audioToolbarLayout != null) {
            audioToolbarLayout.setVisibility(View.GONE);
        }

    }

    private void togglePlay() {
        // The icon and label follow the player's state read after the toggle.
        audioPlayerDelegate.togglePlay();

        if (audioPlayerDelegate.isPlaying()) {
            if (audioToolbarLayout != null) {
                audioToolbarLayout.setVisibility(View.VISIBLE);
            }

            if (button != null) {
                button.setImageResource(R.drawable.ic_pause_white);
            }

            if (text != null) {
                text.setText(playingComment.getUsername());
            }
        } else {
            if (text != null) {
                text.setText(playingComment.getUsername());
            }
            if (button != null) {
                button.setImageResource(R.drawable.ic_play_white);
            }

            // Only the paused branch tells the adapter, which redraws the selected row as paused.
            adapter.setPlaying(false);
        }
    }

}
