/*
 * Maps a TextView's touch stream onto TouchableSpans. onTouchEvent follows one gesture at a time
 * through the pressedSpan field. spanAt turns each event's position into a text offset and looks
 * up the span there, and release clears both the press and the text selection. The press is set on
 * the down event, may be dropped on a move or cancel, and fires a tap on the up event.
 */
package com.solletra.core;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Delivers touches on a TextView's TouchableSpans: the span under the finger is highlighted while
 * pressed, and lifting the finger on it taps it. Sliding off the span cancels the tap.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    /**
     * The span pressed by the current gesture, or null. It is set only on ACTION_DOWN, so sliding
     * onto a span after the finger went down never presses it.
     */
    private TouchableSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedSpan = spanAt(widget, buffer, event);
                if (pressedSpan != null) {
                    pressedSpan.setPressed(true);
                    Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedSpan != null && spanAt(widget, buffer, event) != pressedSpan) {
                    release(buffer);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedSpan != null) {
                    // The span is kept in a local because release nulls the field. The tap runs
                    // after release, so the highlight is already cleared when onClick's handler
                    // runs.
                    TouchableSpan tapped = pressedSpan;
                    release(buffer);
                    tapped.onClick(widget);
                }
                break;
            // Covers ACTION_CANCEL and every other action: the press is dropped without a tap.
            default:
                if (pressedSpan != null) {
                    release(buffer);
                }
                break;
        }
        // The redraw lets updateDrawState pick up the changed pressed flag. Returning true
        // consumes every event, so the superclass's handling never runs.
        widget.invalidate();
        return true;
    }

    /**
     * Precondition: pressedSpan is non-null.
     */
    private void release(Spannable buffer) {
        pressedSpan.setPressed(false);
        pressedSpan = null;
        Selection.removeSelection(buffer);
    }

    private static TouchableSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
        // Converts view coordinates to layout coordinates by removing padding and adding scroll,
        // e.g. x 50, left padding 16, scrollX 0 gives 34.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        // A touch beyond the ends of the line's text matches no span, rather than snapping to the
        // nearest character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        TouchableSpan[] spans = buffer.getSpans(offset, offset, TouchableSpan.class);
        // When spans overlap at the offset, the first one returned is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
