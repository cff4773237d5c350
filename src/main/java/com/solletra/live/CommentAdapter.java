/*
 * Shows live comments in a RecyclerView with the newest first: type 0 rows are text, type 1 rows
 * are voice messages with an inline player, type 10 rows are plain messages, and any other type
 * uses a fourth layout. Tapping a voice balloon makes that comment the selected one, flips the
 * play state and hands the comment to a CommentDelegate, which drives the actual playback; taps on
 * rows without a player go to the same delegate as item clicks. Progress arrives as
 * ACTION_TIMER_UPDATE local broadcasts, which update the selected comment's time text and redraw
 * its row, so the receiver registered in the constructor must be released with destroy(). A list
 * of user ids with voice permission is kept alongside and copied onto a comment before it reaches
 * the delegate.
 */
package com.solletra.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.solletra.core.BaseAdapter;
import com.solletra.core.BaseFragment;
import com.solletra.core.CommentItem;
import com.solletra.core.audio.PlayVoiceView;
import com.facebook.R;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class CommentAdapter extends BaseAdapter<CommentItem> {

    private final Context context;

    private final LayoutInflater inflater;
    private final ViewGroup parentView;
    /**
     * User ids allowed to send voice, filled by addItem and addVoiceGrantedUser and trimmed by
     * revokeUserVoicePermission; a comment's voice permission is set from it before the comment is
     * handed to the delegate.
     */
    private final ArrayList<Long> voiceGrantedUsers;
    private final BroadcastReceiver timerReceiver;
    private final int balloonPaddingSide;
    private final int balloonPadding;
    /**
     * Id of the voice comment tapped last; it is never cleared here, so timer broadcasts keep
     * updating that row after a pause until another voice comment is tapped.
     */
    private String selectedItemId;
    private CommentDelegate listener;
    /**
     * Play flag shared by setPlaying, the timer receiver and togglePlayerState; binding reads it
     * to play or pause the selected row's player and to skip the entry animation.
     */
    private boolean isPlaying;

    /**
     * Lets the delegate report a new play state from outside the list; only the row whose id
     * matches selectedItemId is redrawn, so its player follows the new flag.
     */
    void setPlaying(boolean b) {
        isPlaying = b;

        for (int index = 0; index < data.size(); index++) {
            CommentItem comment = data.get(index);
            if (selectedItemId != null && selectedItemId.equals(comment.getIdComment())) {
                notifyItemChanged(index);
            }
        }
    }

    public CommentAdapter(BaseFragment fragment, ViewGroup parentView) {
        super(fragment);

        this.parentView = parentView;
        this.context = fragment.getContext();
        this.voiceGrantedUsers = new ArrayList<>();

        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        timerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries the elapsed time text and an ended flag; a broadcast
                // without IS_ENDED counts as still playing.
                String result = intent.getStringExtra("TIMER_STRING");
                isPlaying = !intent.getBooleanExtra("IS_ENDED", false);

                // With no selection nothing changes, since no row owns the player yet.
                if (selectedItemId != null) {
                    for (int index = 0; index < data.size(); index++) {
                        CommentItem comment = data.get(index);
                        if (selectedItemId.equals(comment.getIdComment())) {
                            comment.setCurrentTime(result);
                            notifyItemChanged(index);
                        }
                    }
                }
            }
        };

        // Balloon padding for voice rows, read once here and reapplied on each bind and each
        // balloon tap.
        balloonPaddingSide = context.getResources().getDimensionPixelSize(2131492995);
        balloonPadding = context.getResources().getDimensionPixelSize(2131492994);

        // The registration lasts until destroy() unregisters it.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(
                        timerReceiver,
                        new IntentFilter("ACTION_TIMER_UPDATE")
                );
    }

    @Override
    public int getItemViewType(int position) {
        // The comment's type doubles as the view type, so onCreateViewHolder can choose a layout
        // per type.
        return data.get(position).getType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 0) {
            view = inflater.inflate(2130968636, parent, false);
        } else if (viewType == 1) {
            view = inflater.inflate(2130968637, parent, false);
        } else if (viewType == 10) {
            view = inflater.inflate(2130968635, parent, false);
        } else {
            view = inflater.inflate(2130968633, parent, false);
        }

        // With a parent view, every touch on a row is also passed to that view, and the row's
        // parent is told not to intercept; the parent view's return value decides whether the row
        // consumes the event.
        if (parentView != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    return CommentAdapter.this.parentView.onTouchEvent(event);
                }
            });
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final CommentItem comment = data.get(position);
        final ViewHolder holder = (ViewHolder) viewHolder;

        // Type 10 shows only the raw text, with no sender name and no entry animation.
        if (comment.getType() == 10) {
            holder.messageView.setText(comment.getText());
        } else {
            if (comment.getType() == 0) {
                // Name and text are HTML-escaped before being wrapped in markup, so a name such as
                // a<b becomes a&lt;b and shows literally instead of opening a tag; String.valueOf
                // turns null into the text null.
                String text = "<font color='#cccccc'>" + TextUtils.htmlEncode(String.valueOf(comment.getUsername())) + ": </font>" + TextUtils.htmlEncode(String.valueOf(comment.getText()));
                holder.messageView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
            } else if (comment.getType() == 1) {
                // System voice comments show only their text and return early, so they get neither
                // the player setup nor the animation.
                if (!comment.isSystem()) {
                    String text = "<font color='#cccccc'>" + TextUtils.htmlEncode(String.valueOf(comment.getUsername())) + ": </font> ";
                    holder.messageView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);

                    holder.audioPlayer.setPath(comment.getMediaUrl());
                    // The player's duration label shows the current time text, which the timer
                    // receiver keeps rewriting for the selected comment.
                    holder.audioPlayer.setDuration(comment.getCurrentTime());

                    // Selection is stored on the CommentItem, not on the holder, so a recycled
                    // holder is reset each bind: only the selected comment's player is active and
                    // follows isPlaying, every other one is paused.
                    if (comment.isSelected()) {
                        holder.audioPlayer.setActive(true);

                        if (isPlaying) {
                            holder.audioPlayer.play();
                        } else {
                            holder.audioPlayer.pause();
                        }
                    } else {
                        holder.audioPlayer.setActive(false);
                        holder.audioPlayer.pause();
                    }

                    // The padding is applied in a posted runnable, so it runs after this bind has
                    // returned.
                    holder.balloonView.post(new Runnable() {
                        @Override
                        public void run() {
                            holder.balloonView.setPadding(
                                    balloonPaddingSide,
                                    balloonPadding,
                                    balloonPaddingSide,
                                    balloonPadding
                            );
                        }
                    });

                } else {
                    holder.messageView.setText(comment.getText());
                    return;
                }
            }


            // Rows of any type other than 3 get the entry animation, but not while audio plays, so
            // the frequent rebinds from timer updates do not replay it.
            if (comment.getType() != 3 &&
                    !isPlaying) {
                setAnimation(holder.container, position);
            }
        }
    }

    /**
     * Only position 0 is animated, which is the newest comment because addItem inserts at the
     * front.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position == 0) {
            Animation animation = AnimationUtils.loadAnimation(context, 2131034138);
            viewToAnimate.startAnimation(animation);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Inserting at index 0 keeps the newest comment at position 0; notifyDataSetChanged then
     * rebinds every row, not just the new one.
     */
    public void addItem(CommentItem commentItem) {
        data.add(0, commentItem);

        // A user is added once here, however many of their comments carry voice permission.
        if ((commentItem.getVoicePermission()) && (!voiceGrantedUsers.contains(commentItem.getIdUser()))) {
            voiceGrantedUsers.add(commentItem.getIdUser());
        }

        notifyDataSetChanged();
    }

    /**
     * Rebuilds the list without the given user's comments, keeping the order of the rest; clear
     * and addAll refill the same data list object.
     */
    public void removeByUserId(long idUser) {
        List<CommentItem> newCommentsList = new ArrayList<>(2);

        for (CommentItem comment : data) {
            if (comment.getIdUser() != idUser) {
                newCommentsList.add(comment);
            }
        }

        data.clear();
        data.addAll(newCommentsList);
        notifyDataSetChanged();
    }

    public void setPlayerStateListener(CommentDelegate delegate) {
        listener = delegate;
    }

    /**
     * The long is boxed, so this removes by value, not by index, and every match.
     */
    public void revokeUserVoicePermission(long invitedUserId) {
        voiceGrantedUsers.removeAll(Collections.singleton(invitedUserId));
    }

    /**
     * Needed when the adapter is discarded, otherwise the local broadcast manager keeps the
     * receiver, and through it this adapter, registered.
     */
    public void destroy() {
        if (timerReceiver != null) {
            LocalBroadcastManager
                    .getInstance(context)
                    .unregisterReceiver(timerReceiver);
        }
    }

    /**
     * Unlike addItem this does not check for duplicates; revokeUserVoicePermission removes every
     * copy.
     */
    public void addVoiceGrantedUser(long idUser) {
        voiceGrantedUsers.add(idUser);
        Timber.i("voice granted users %d", voiceGrantedUsers.size());
    }

    /**
     * Looks up optional views by id; the balloon and audio views exist only in some layouts, so
     * balloonView and audioPlayer can be null, and audioPlayer decides what a balloon tap does.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView messageView;
        private final RelativeTimeTextView timeView;
        private final View container;
        private final View balloonView;
        private PlayVoiceView audioPlayer;

        public ViewHolder(View holderView) {
            super(holderView);

            container = holderView;

            messageView = (TextView) holderView.findViewById(R.id.text);
            timeView = (RelativeTimeTextView) holderView.findViewById(R.id.time);

            balloonView = holderView.findViewById(R.id.balloon);
            if (balloonView != null) {
                // Only the balloon is given this listener here.
                balloonView.setOnClickListener(this);
            }

            View audioView = holderView.findViewById(R.id.audioView);
            if (audioView != null) {
                audioPlayer = (PlayVoiceView) audioView;
            }

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.balloon:
                    togglePlayerState();
                    break;
                case R.id.message_view:
                    showContextMenu();
                    break;
            }
        }

        private void showContextMenu() {
            CommentItem selectedComment = data.get(getAdapterPosition());
            // The voice permission flag is refreshed from the granted list right before the
            // delegate sees the comment.
            selectedComment.setVoicePermission(voiceGrantedUsers.contains(selectedComment.getIdUser()));
            listener.onItemClick(selectedComment);
        }

        /**
         * On a row with a player, this moves the selection to the tapped comment, flips playback
         * and tells the delegate; on a row without one, the comment goes to the delegate as an
         * item click instead.
         */
        private void togglePlayerState() {
            CommentItem selectedComment = data.get(getAdapterPosition());
            if (audioPlayer != null) {
                int previousPosition = -1;
                // When another comment was selected, it is deselected and its index kept so its
                // row can be redrawn as paused.
                if ((selectedItemId != null) && (!selectedItemId.equals(selectedComment.getIdComment()))) {
                    // reset previous playing item
                    for (int index = 0; index < data.size(); index++) {

                        CommentItem comment = data.get(index);
                        if (selectedItemId.equals(comment.getIdComment())) {
                            comment.setSelected(false);
                            comment.setCurrentTime(comment.getCurrentTime());

                            previousPosition = index;
                        }
                    }
                }

                selectedComment.setSelected(true);
                selectedItemId = selectedComment.getIdComment();

                balloonView.setPadding(
                        balloonPaddingSide,
                        balloonPadding,
                        balloonPaddingSide,
                        balloonPadding
                );

                // The new state is the opposite of what this row's player reports: tapping a
                // paused balloon sets isPlaying true, then the row plays and the delegate receives
                // setPlayingComment before play, because the delegate's play reads the comment
                // stored just before.
                isPlaying = !audioPlayer.isPlaying();

                if (isPlaying) {

                    audioPlayer.play();

                    if (listener != null) {
                        listener.setPlayingComment(selectedComment);
                        listener.play();
                    }
                } else {
                    audioPlayer.pause();

                    if (listener != null) {
                        listener.pause();
                    }
                }

                // Both the tapped row and the previously selected row are rebound so their players
                // show the new selection.
                notifyItemChanged(getAdapterPosition());
                if (previousPosition >= 0) {
                    notifyItemChanged(previousPosition);
                }

            } else {
                selectedComment.setVoicePermission(voiceGrantedUsers.contains(selectedComment.getIdUser()));
                listener.onItemClick(selectedComment);
            }
        }

    }
}
