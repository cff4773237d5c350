/*
 * Reuses the voice holder's binding and playback toggling unchanged for the user's own messages.
 */
package com.solletra.messenger.core.chat.holder;

import android.view.View;

public class ChatVoiceMessageOwnerViewHolder extends ChatVoiceMessageViewHolder {

    public ChatVoiceMessageOwnerViewHolder(View itemView) {
        super(itemView);
    }

}
