/*
 * A ToggleButton that can report whether the current state change comes from the user.
 * mUserTriggered is true only while a touch event or performClick is being handled. A
 * checked-change listener, called synchronously from the click's toggle, can call isUserTriggered
 * to tell a tap from a setChecked call in code.
 */
package com.solletra.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;

public class BetterToggleButton extends ToggleButton {

    private boolean mUserTriggered;

    public BetterToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BetterToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BetterToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BetterToggleButton(Context context) {
        super(context);
    }

    public boolean isUserTriggered() {
        return mUserTriggered;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mUserTriggered = true;
        boolean b = super.onTouchEvent(event);
        // Reset right after handling, so later programmatic changes read false.
        mUserTriggered = false;
        return b;
    }

    @Override
    public boolean performClick() {
        mUserTriggered = true;
        boolean b = super.performClick();
        mUserTriggered = false;
        return b;
    }

}
