/*
 * Shows a voice message and toggles its playback when the row is tapped. The playing flag lives on
 * the message through isActive, so bind restores play or pause when a recycled holder is reused.
 * togglePlay flips that flag, reports the URL and adapter position to the listener, then updates
 * the player view.
 */
package com.solletra.messenger.core.chat.holder;

import android.content.Context;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.solletra.messenger.core.R;
import com.solletra.messenger.core.model.ChatMessage;
import com.solletra.messenger.core.voice.PlayVoiceView;

public class ChatVoiceMessageViewHolder extends ChatBaseViewHolder {

    @BindView(R.id.audio)
    PlayVoiceView audioPlayer;

    private ChatMessage message;

    private String url;

    /**
     * Must be assigned before the first tap, because togglePlay calls it without a null check.
     */
    public OnTogglePlay listener;

    public ChatVoiceMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Context context, ChatMessage message) {
        this.message = message;
        url = message.getUrl();

        audioPlayer.setDuration(message.getCurrentTime());
        if(message.isActive()){
            audioPlayer.play();
        } else {
            audioPlayer.pause();
        }
        setTime(message.getDateadded());
    }

    @OnClick(R.id.item)
    public void togglePlay() {
        // The flag is flipped before the listener runs, so the listener already sees the new state
        // on the message.
        message.setActive(!message.isActive());
        listener.onTogglePlay(url, getAdapterPosition());

        if(message.isActive()){
            audioPlayer.play();
        } else {
            audioPlayer.pause();
        }
    }

    public interface OnTogglePlay {
        void onTogglePlay(String url, int position);
    }
}
