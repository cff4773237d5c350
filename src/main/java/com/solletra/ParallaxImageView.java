package com.solletra;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The profile wallpaper. While the list scrolls, the profile moves the view up (setTranslationY)
 * and calls doTranslate; the picture inside then moves back down by half of that, so it slides
 * slower than the page.
 */
public class ParallaxImageView extends AppCompatImageView {

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Redraws the picture for the view's current translation. */
    public void doTranslate() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.translate(0, -getTranslationY() / 2);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
