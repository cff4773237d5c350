package com.solletra.core;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A tappable piece of text (a tag) drawn in its own colour, and highlighted while a finger is on
 * it. A tap hands the text the span covers to onTouched. LinkTouchMovementMethod on the TextView
 * delivers the touches.
 */
public abstract class TouchableSpan extends ClickableSpan {

    private final int normalTextColor;
    private final int pressedTextColor;
    private final int pressedBackgroundColor;
    private boolean pressed;

    public TouchableSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor) {
        this.normalTextColor = normalTextColor;
        this.pressedTextColor = pressedTextColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    protected abstract void onTouched(String text);

    void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void onClick(View widget) {
        Spanned text = (Spanned) ((TextView) widget).getText();
        onTouched(text.subSequence(text.getSpanStart(this), text.getSpanEnd(this)).toString());
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(pressed ? pressedTextColor : normalTextColor);
        paint.bgColor = pressed ? pressedBackgroundColor : 0;
        paint.setUnderlineText(false);
    }
}
