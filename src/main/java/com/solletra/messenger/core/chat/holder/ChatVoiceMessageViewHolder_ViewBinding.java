/*
 * Binds the audio player view and sends clicks on the item view to togglePlay. The click goes
 * through DebouncingOnClickListener, which drops further clicks arriving before the first one has
 * been handled. This stops a quick double tap from flipping playback twice.
 */
package com.solletra.messenger.core.chat.holder;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.messenger.core.R;
import com.solletra.messenger.core.voice.PlayVoiceView;

public class ChatVoiceMessageViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {

    private ChatVoiceMessageViewHolder target;

    /**
     * Holds the clicked view so its listener stays reachable from the binding.
     */
    private View itemView;

    public ChatVoiceMessageViewHolder_ViewBinding(final ChatVoiceMessageViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.audioPlayer = Utils.findRequiredViewAsType(source, R.id.audio, "field 'audioPlayer'", PlayVoiceView.class);

        View view = Utils.findRequiredView(source, R.id.item, "method 'togglePlay'");
        itemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.togglePlay();
            }
        });
    }
}
