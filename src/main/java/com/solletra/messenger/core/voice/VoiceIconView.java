/*
 * Draws a single bitmap at the top-left corner: the pause bitmap while playing, otherwise the play
 * bitmap. setPlaying and setActive store a flag and call invalidate, and onDraw makes the choice
 * on the next frame. The active flag is stored but onDraw does not read it. Each icon is kept only
 * as the Bitmap taken from its BitmapDrawable.
 */
package com.solletra.messenger.core.voice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class VoiceIconView extends View {

	private boolean active;
	
	private boolean playing;

	private Bitmap playIconBitmap;

	private Bitmap pauseIconBitmap;

	public void setActive(boolean active) {
		this.active = active;
		invalidate();
	}

	public boolean isPlaying( ) {

		return playing;
	}

	public void setPlaying( boolean playing ) {

		this.playing = playing;
		invalidate();
	}

	public VoiceIconView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// When playing but no pause bitmap is set, this falls through and draws the play bitmap.
		if (pauseIconBitmap != null && isPlaying()) {
			canvas.drawBitmap(pauseIconBitmap, 0, 0, null);
		} else if (playIconBitmap != null){
			canvas.drawBitmap(playIconBitmap, 0, 0, null);
		}
	}

  public void setPlayIcon(Drawable drawable) {
  	if (drawable == null) {
  		throw new NullPointerException("Drawable is null");
  	}

  	// Any drawable that is not a BitmapDrawable, such as a vector, fails here with a
  	// ClassCastException.
  	playIconBitmap = ((BitmapDrawable) drawable).getBitmap();
  }

  public void setPauseIcon(Drawable drawable) {
  	if (drawable == null) {
  		throw new NullPointerException("Drawable is null");
  	}

	  pauseIconBitmap = ((BitmapDrawable) drawable).getBitmap();
  }
}
