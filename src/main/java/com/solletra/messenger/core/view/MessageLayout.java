/*
 * Lays out a chat bubble's message text and its timestamp. The time sits beside the text when both
 * fit on one line and drops below it otherwise. onMeasure decides which case applies and stores it
 * in hasSpaceForTime, which onLayout then reads, so layout depends on measurement having run
 * first. Children are looked up by id: the text, the time, and an optional progress bar that
 * shares the time's slot. setText reaches the message view only after measure or layout has looked
 * it up.
 */
package com.solletra.messenger.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletra.messenger.core.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class MessageLayout extends ViewGroup {
    private TextView messageView;
    private boolean hasSpaceForTime;
    private String text;

    public MessageLayout(Context context) {
        super(context);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MessageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        TextView time = (TextView) findViewById(R.id.time);
        messageView = (TextView) findViewById(R.id.text);
        // The message view fills the whole box. The time is right-aligned, starting at the top
        // when it fits beside the text and at the text's measured height when it wraps below.
        messageView.layout(0, 0, r - l, b - t);
        MaterialProgressBar progress = (MaterialProgressBar) findViewById(R.id.progress);
        if (hasSpaceForTime) {
            int timeWidth = time.getMeasuredWidth();
            int timeLeft = (r - l) - timeWidth;
            time.layout(timeLeft, 0, timeLeft + timeWidth, b - t);

            // The progress bar is optional and, when present, takes exactly the time's rectangle,
            // covering it.
            if (progress != null) {
                progress.layout(timeLeft, 0, timeLeft + timeWidth, b - t);
            }

        } else {
            int timeWidth = time.getMeasuredWidth();
            int timeLeft = (r - l) - timeWidth;
            time.layout(timeLeft, messageView.getMeasuredHeight(), timeLeft + timeWidth, b - t);
            if (progress != null) {
                progress.layout(timeLeft, messageView.getMeasuredHeight(), timeLeft + timeWidth, b - t);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        TextView time = (TextView) findViewById(R.id.time);
        messageView = (TextView) findViewById(R.id.text);
        measureChild(messageView, widthMeasureSpec, heightMeasureSpec);
        measureChild(time, widthMeasureSpec, heightMeasureSpec);
        int padding = getResources().getDimensionPixelSize(R.dimen.chat_padding);
        // Example: text 200 px, time 60 px and padding 8 px give 276. In a 300 px spec the time
        // fits beside the text and the width shrinks to 276. In a 250 px spec the width stays 250
        // and the time gets its own row.
        int postWidth = messageView.getMeasuredWidth() + time.getMeasuredWidth() + padding * 2;
        hasSpaceForTime = postWidth < maxWidth;
        maxWidth = hasSpaceForTime ? postWidth : maxWidth;
        // Height is the text's height plus either the time's height (stacked) or one padding (side
        // by side).
        int maxHeight = messageView.getMeasuredHeight() + (!hasSpaceForTime ? time.getMeasuredHeight() : padding);
        int childState = 0;
        childState = combineMeasuredStates(childState, messageView.getMeasuredState());
        // The time is measured again with at-most bounds so it cannot exceed the box just chosen.
        measureChild(time, MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
        // resolveSizeAndState clamps each desired size to the parent's spec and carries the text's
        // too-small state flags.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    public void setText(String text) {
        this.text = text;
        // Before the first measure or layout messageView is still null, so the value is only
        // stored and getText returns it.
        if (messageView != null) {
            messageView.setText(text);
        }
    }

    public String getText() {
        return text;
    }
}
