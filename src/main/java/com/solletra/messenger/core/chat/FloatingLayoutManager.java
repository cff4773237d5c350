/*
 * Lays out a chat list in reverse, with adapter position 0 at the bottom, and drives a floating
 * date label shown over it. After each vertical scroll, updateMessagesVisiblePart finds the
 * topmost visible message and the topmost date header. It writes that message's date into the
 * label and chooses whether the header or the label is visible. scrollVerticallyBy then asks the
 * LoaderCallback for more messages when the end of the loaded rows is reached.
 * onScrollStateChanged fades the label out 2 seconds after scrolling stops, and any further state
 * change cancels that fade.
 */
package com.solletra.messenger.core.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solletra.messenger.core.R;
import com.solletra.messenger.core.model.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

class FloatingLayoutManager extends LinearLayoutManager {
    /**
     * Shared by every instance and built with the device's default locale, so month names follow
     * the system language.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

    /**
     * One AnimatorSet is reused by every fade; onScrollStateChanged sets it up and starts it on
     * the main thread.
     */
    private final AnimatorSet dateAlphaAnimation = new AnimatorSet();

    /**
     * Reused by getDate on each conversion instead of allocating a new Calendar per call.
     */
    private Calendar calendar = Calendar.getInstance();

    TextView floatingDate;
    View floatingDateView;
    /**
     * Replaced with a new Timer on each idle state, because a cancelled java.util.Timer rejects
     * any further schedule call.
     */
    private Timer fadingTimer;

    private final ChatAdapter adapter;
    private final LoaderCallback loaderCallback;

    /**
     * Receives the number of message rows already in the adapter, headers excluded, when scrolling
     * reaches the end of what is loaded.
     */
    interface LoaderCallback {
        void loadMessages(int count);
    }

    FloatingLayoutManager(Context context, ChatAdapter adapter, View view, LoaderCallback l) {
        super(context);

        // With reverse layout the child with the smallest bottom coordinate is the one nearest the
        // top of the screen, and the last adapter position sits at the top of the list.
        setReverseLayout(true);
        this.adapter = adapter;

        floatingDate = view.findViewById(R.id.floatingDateText);
        loaderCallback = l;
        floatingDateView = view;

        // The label starts hidden and is shown only once a scroll finds a date header.
        view.setAlpha(0);

        fadingTimer = new Timer();
    }

    /**
     * Uses the same pattern as ChatBaseViewHolder.getDate, so the floating label matches the text
     * of the date header rows.
     */
    private String getDate(long milliSeconds) {
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Only attached children are scanned; with none attached both targets stay null and nothing is
     * changed.
     */
    private void updateMessagesVisiblePart() {
        LinearLayoutManager manager = this;

        int count = manager.getChildCount();
        int minHolderTop = Integer.MAX_VALUE;
        View targetHolder = null;

        int minDateHolderTop = Integer.MAX_VALUE;
        View targetDateHolder = null;

        for (int i = 0; i < count; i++) {

            View view = getChildAt(i);
            int type = getItemViewType(view);
            int bottom = view.getBottom();

            // A smaller bottom means higher on screen; starting from Integer.MAX_VALUE lets the
            // first child always win the first comparison.
            if (bottom < minHolderTop) {
                minHolderTop = bottom;

                if (type != ChatAdapter.DATE) {
                    targetHolder = view;
                }
            }
            if (type == ChatAdapter.DATE) {

                // A header whose top edge is inside the list is made visible again, undoing an
                // earlier setAlpha(0) from further below.
                if (view.getTop() >= 0) {
                    view.setAlpha(1);
                }

                if (bottom < minDateHolderTop) {
                    minDateHolderTop = bottom;
                    targetDateHolder = view;
                }
            }
            if (bottom < minHolderTop) {
                minHolderTop = bottom;
                targetHolder = view;
            }
        }
        // getPosition maps the chosen child back to its adapter index so adapter.getItem can
        // supply its timestamp.
        if (targetHolder != null) {
            int holderPos = getPosition(targetHolder);
            ChatMessage message = adapter.getItem(holderPos);
            floatingDate.setText(getDate(message.getDateadded()));
        }

        if (targetDateHolder != null) {
            // The header is fully below the top edge, so it stays visible; the label is also shown
            // unless the last item is completely visible, in which case the label is hidden.
            if (targetDateHolder.getTop() >= 0) {
                targetDateHolder.setAlpha(1);
                if (findLastCompletelyVisibleItemPosition() != getItemCount() - 1) {

                    // Tag 1 is set only the first time the label is shown this way; later passes
                    // leave the tag as it is.
                    if (floatingDateView.getTag() == null) {
                        floatingDateView.setTag(1);
                    }
                    floatingDateView.setAlpha(1);

                } else {
                    floatingDateView.setAlpha(0);
                }
            } else {
                // The header has crossed the top edge, so the label takes its place and the header
                // is hidden to keep the date from being drawn twice.
                floatingDateView.setAlpha(1);
                targetDateHolder.setAlpha(0);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The parent moves the children first, so the scan below sees post-scroll positions; the
        // scrolled amount is returned unchanged.
        int scrolled = super.scrollVerticallyBy(dx, recycler, state);
        updateMessagesVisiblePart();

        int visibleItemsCount = getChildCount();
        int totalItemsCount = getItemCount();
        int firstVisibleItemPosition = findFirstVisibleItemPosition();

        // No load is requested while adapter.isInProcess() returns true, so scroll events during a
        // load do not stack further requests.
        if (!adapter.isInProcess()) {
            // Loads only when there are at least 50 items beyond headers and the children reach
            // the end. Example: 60 items (2 of them headers), first visible 45, 15 children gives
            // 60 >= 60, which calls loadMessages(58), the number of messages shown.
            if (totalItemsCount >= adapter.getHeadersCount() + 50 &&
                    (visibleItemsCount + firstVisibleItemPosition) >= totalItemsCount
                    && firstVisibleItemPosition >= 0) {
                loaderCallback.loadMessages(getItemCount() - adapter.getHeadersCount());
            }
        }
        return scrolled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        // Every state change, including the start of a new drag, cancels any pending fade so the
        // label stays up while the list moves.
        fadingTimer.cancel();

        if (state == RecyclerView.SCROLL_STATE_IDLE)
        {
            // Only the idle state schedules a fade: 2000 ms after scrolling stops, the label's
            // alpha animates to 0 over 150 ms.
            fadingTimer = new Timer();
            fadingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread and views may only be
                    // animated on the main thread, so the animation is posted to the main looper.
                    Handler refresh = new Handler(Looper.getMainLooper());

                    refresh.post(new Runnable() {
                        public void run()
                        {
                            dateAlphaAnimation.setDuration(150);
                            dateAlphaAnimation.playTogether(ObjectAnimator.ofFloat(floatingDateView, "alpha", 0));
                            dateAlphaAnimation.start();
                        }
                    });
                }
            }, 2000);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Children wrap their content in both directions instead of using LinearLayoutManager's
        // default of full width for a vertical list.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }
}
