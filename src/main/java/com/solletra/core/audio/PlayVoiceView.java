/*
 * Compound horizontal control for a voice message: a square VoiceIconView that shows play or
 * pause, followed by a text view with the duration. Playback state lives only in the icon view,
 * and play, pause and isPlaying pass through to it. setActive also forces a pause when
 * deactivating. Every constructor funnels into init, which reads the styled attributes and builds
 * both children; delegate is only held for callers through its getter and setter.
 */
package com.solletra.core.audio;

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

    private VoiceIconView voiceIconView;
    private TextView voiceTimeTextView;
    private int textColor;
    private Drawable playIcon;
    private Drawable pauseIcon;
    public AudioPlayerDelegate delegate;
    private String duration;
    private String path;

    public PlayVoiceView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public PlayVoiceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PlayVoiceView(final Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Icons and text colour come from XML attributes. A missing icon is the white play or pause
     * icon that the layouts give.
     */
    private void init(final Context context, final AttributeSet attrs) {
        // When attrs is null, as with the single-argument constructor, textColor keeps the int
        // default 0.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.PlayVoiceView, 0, 0);

            try {
                textColor = a.getColor(R.styleable.PlayVoiceView_textColor, Color.WHITE);
                playIcon = a.getDrawable(R.styleable.PlayVoiceView_playIcon);
                pauseIcon = a.getDrawable(R.styleable.PlayVoiceView_pauseIcon);
            } finally {
                a.recycle();
            }
        }
        // Both icons must be BitmapDrawables; VoiceIconView casts them.
        if (playIcon == null) {
            playIcon = ContextCompat.getDrawable(context, R.drawable.ic_play_white);
        }
        if (pauseIcon == null) {
            pauseIcon = ContextCompat.getDrawable(context, R.drawable.ic_pause_white);
        }
        voiceIconView = new VoiceIconView(getContext());
        voiceIconView.setPlayIcon(playIcon);
        voiceIconView.setPauseIcon(pauseIcon);
        // One dimension for both sides keeps the icon square, while the text fills the height and
        // centres vertically beside it.
        int voiceRecordWidth = (int) getResources().getDimension(R.dimen.voice_record_size);
        LayoutParams iconLayoutParams = new LayoutParams(voiceRecordWidth, voiceRecordWidth);
        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        this.voiceTimeTextView = new TextView(getContext());
        // Shown until setDuration supplies a string.
        this.voiceTimeTextView.setText("0:00");
        // COMPLEX_UNIT_PX because getDimension already returns pixels.
        this.voiceTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.voice_record_time));
        this.voiceTimeTextView.setTextColor(textColor);
        this.voiceTimeTextView.setGravity(Gravity.CENTER_VERTICAL);
        this.voiceTimeTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.voice_record_time_padding_start), 0, 0, 0);

        addView(this.voiceIconView, iconLayoutParams);
        addView(this.voiceTimeTextView, textLayoutParams);
    }

    public void setPath(final String path) {
        this.path = path;
    }

    /**
     * Pushes the stored string to the label and asks the icon to redraw.
     */
    private void updateDuration(){
        this.voiceTimeTextView.setText(duration);
        voiceIconView.invalidate();
    }

    public AudioPlayerDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(final AudioPlayerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The string is shown as given, with no formatting; null leaves the label empty.
     */
    public void setDuration(final String duration) {
        this.duration = duration;
        updateDuration();
    }

    public String getDuration() {
        return this.duration;
    }

    /**
     * Both branches set white text, overriding the attribute colour. Deactivating also pauses the
     * icon before its active flag changes.
     */
    public void setActive(final boolean active) {
        if (active) {
            this.voiceTimeTextView.setTextColor(Color.WHITE);
        } else {
            pause();
            this.voiceTimeTextView.setTextColor(Color.WHITE);
        }
        this.voiceIconView.setActive(active);
    }

    /**
     * Changes only the icon's state and drawing.
     */
    public void pause() {
        this.voiceIconView.setPlaying(false);
    }

    public void play() {
        this.voiceIconView.setPlaying(true);
    }

    public boolean isPlaying() {
        return this.voiceIconView.isPlaying();
    }

}
