/*
 * Holder for a row with nothing to fill: bind leaves every view, including the time label, as it
 * was inflated.
 */
package com.solletra.messenger.core.chat.holder;

import android.content.Context;
import android.view.View;

import com.solletra.messenger.core.model.ChatMessage;

public class ChatEmptyViewHolder extends ChatBaseViewHolder {

    public ChatEmptyViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(Context context, ChatMessage message) {

    }
}
