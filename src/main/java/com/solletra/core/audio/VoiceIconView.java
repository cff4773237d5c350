/*
 * Draws a play or pause bitmap unscaled at the top-left corner, and picks pause only while playing
 * is set. The setters for playing and active redraw the view. The icon setters accept only
 * non-null BitmapDrawables and keep their bitmaps.
 */
package com.solletra.core.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class VoiceIconView extends View {

    private Bitmap playIconBitmap;
    private Bitmap pauseIconBitmap;
    private boolean playing;
    private boolean active;

    public void setActive(final boolean active) {
        this.active = active;
        invalidate();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(final boolean playing) {
        this.playing = playing;
        invalidate();
    }

    public VoiceIconView(final Context context) {
        super(context);
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        super.onDraw(canvas);

        // When playing is set but there is no pause bitmap, the play bitmap is drawn instead; with
        // neither bitmap, nothing is drawn.
        if (pauseIconBitmap != null && isPlaying()) {
            float center_x = 0;
            float center_y = 0;
            canvas.drawBitmap(pauseIconBitmap, center_x, center_y, null);
        } else if (playIconBitmap != null) {
            float center_x = 0;
            float center_y = 0;
            canvas.drawBitmap(playIconBitmap, center_x, center_y, null);
        }
    }

    /**
     * A null icon throws NullPointerException, and a drawable that is not a BitmapDrawable fails
     * the cast. Setting an icon does not trigger a redraw by itself.
     */
    public void setPlayIcon(final Drawable icon) {

        if (icon == null) {

            throw new NullPointerException("Drawable is null");

        } else {

            playIconBitmap = ((BitmapDrawable) icon).getBitmap();
        }
    }

    public void setPauseIcon(final Drawable icon) {

        if (icon == null) {

            throw new NullPointerException("Drawable is null");

        } else {

            pauseIconBitmap = ((BitmapDrawable) icon).getBitmap();
        }
    }
}
