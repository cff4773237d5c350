/*
 * Binds an incoming video message by setting only its timestamp, with no media loading or click
 * handling.
 */
package com.solletra.messenger.core.chat.holder;

import android.content.Context;
import android.view.View;

import com.solletra.messenger.core.model.ChatMessage;

public class ChatVideoViewHolder extends ChatBaseViewHolder {

    public ChatVideoViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(Context context, ChatMessage message) {
        setTime(message.getDateadded());
    }
}
