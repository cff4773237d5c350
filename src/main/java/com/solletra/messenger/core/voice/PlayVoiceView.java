/*
 * Shows a voice message as a play/pause icon followed by its duration text in one LinearLayout.
 * init reads optional XML attributes, falls back to bundled icons, and builds both children. The
 * icon is added first and the text second. setDuration pushes the string into the text view. play,
 * pause and setActive pass state down to the VoiceIconView, which redraws itself. The path and
 * delegate are only stored here; nothing in this class reads them.
 */
package com.solletra.messenger.core.voice;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletra.core.R;

public class PlayVoiceView extends LinearLayout {

	private Drawable playIcon;

	private Drawable pauseIcon;

	private TextView voiceTimeTextView;

	private VoiceIconView voiceIconView;
	
	private String duration;
	
	private String path;
	
	private int textColor;

	public AudioPlayerDelegate delegate;
	
	public PlayVoiceView(Context context) {
		super(context);
		init(context, null);
	}

	public PlayVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PlayVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	/**
	 * The playIcon and pauseIcon attributes must be bitmap drawables, since VoiceIconView casts
	 * each one to BitmapDrawable. A missing one is the white play or pause icon that the layouts
	 * give.
	 */
	private void init(Context context, AttributeSet attrs) {
		// Attributes exist only when the view is inflated from XML; the single-argument
		// constructor passes null and skips straight to the icon fallbacks.
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.PlayVoiceView, 0, 0);
			try {
				textColor = ta.getColor(R.styleable.PlayVoiceView_textColor, Color.WHITE);

	      playIcon = ta.getDrawable(R.styleable.PlayVoiceView_playIcon);
	      pauseIcon = ta.getDrawable(R.styleable.PlayVoiceView_pauseIcon);
			} finally {
				// Recycling in finally returns the TypedArray even if a lookup throws.
				ta.recycle();
			}
		}

		if (playIcon == null) {
			playIcon = ContextCompat.getDrawable(context, R.drawable.ic_play_white);
		}
		if (pauseIcon == null) {
			pauseIcon = ContextCompat.getDrawable(context, R.drawable.ic_pause_white);
		}
		// The icon setters throw on a null drawable, so the fallbacks above must run before this.
		voiceIconView = new VoiceIconView(getContext());
		voiceIconView.setPlayIcon(playIcon);
		voiceIconView.setPauseIcon(pauseIcon);

		// getDimension returns pixels as a float, and the cast truncates (40.7 becomes 40); the
		// icon is a square of that size.
		int iconSize = (int) getResources().getDimension(R.dimen.voice_record_size);
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
				iconSize, iconSize);

		// A height of MATCH_PARENT combined with CENTER_VERTICAL gravity keeps the time text
		// vertically centred against the icon.
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		voiceTimeTextView = new TextView(getContext());
		// Shown until setDuration supplies a real value.
		voiceTimeTextView.setText("0:00");
		// getDimension has already converted to pixels, so the unit must be PX; the default sp
		// unit would scale the size a second time.
		voiceTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.voice_record_time));
		voiceTimeTextView.setTextColor(textColor);
		voiceTimeTextView.setGravity(Gravity.CENTER_VERTICAL);
		voiceTimeTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.voice_record_time_padding_start), 0, 0, 0);

		addView(voiceIconView, iconLayoutParams);
		addView(voiceTimeTextView, textLayoutParams);
	}

	public void setPath(String path) {
	  this.path = path;
    }

	private void updateDuration( ) {
		this.voiceTimeTextView.setText(duration);
		this.voiceIconView.invalidate();
	}

  public AudioPlayerDelegate getDelegate( ) {

    return delegate;
  }

  public void setDelegate( AudioPlayerDelegate delegate ) {

    this.delegate = delegate;
  }

  /**
   * The string is displayed exactly as passed, with no formatting of its own.
   */
  public void setDuration( String dur ) {
	  
		this.duration = dur;
		updateDuration();
	}
  
  public String getDuration( ) {

	return this.duration;
  }

  /**
   * Both branches end with white text; deactivating also calls pause so the icon falls back to the
   * play image.
   */
  public void setActive( boolean active ) {

	if (active) {
		  voiceTimeTextView.setTextColor(Color.WHITE);
	} else {
		  pause();
		  voiceTimeTextView.setTextColor(Color.WHITE);
	}
    voiceIconView.setActive(active);
  }

  /**
   * Changes only the icon state; no audio is stopped here.
   */
  public void pause() {

	voiceIconView.setPlaying(false);
  }

  public void play() {

	voiceIconView.setPlaying(true);
  }
}
