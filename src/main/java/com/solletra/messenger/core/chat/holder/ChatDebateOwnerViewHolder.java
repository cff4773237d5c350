/*
 * Row holder whose bind only fills the time label from the message timestamp; the constructor's
 * context is not stored.
 */
package com.solletra.messenger.core.chat.holder;

import android.content.Context;
import android.view.View;

import com.solletra.messenger.core.model.ChatMessage;

public class ChatDebateOwnerViewHolder extends ChatBaseViewHolder {

    public ChatDebateOwnerViewHolder(View view, Context context) {
        super(view);

    }

    @Override
    public void bind(Context context, ChatMessage message) {

        setTime(message.getDateadded());
    }
}
