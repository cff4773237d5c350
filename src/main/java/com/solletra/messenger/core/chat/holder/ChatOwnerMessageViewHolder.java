/*
 * Fills a text message row the same way as ChatMessageViewHolder, with the body going into text
 * and the timestamp into the time label; the two differ only in class.
 */
package com.solletra.messenger.core.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.solletra.messenger.core.R;
import com.solletra.messenger.core.model.ChatMessage;

public class ChatOwnerMessageViewHolder extends ChatBaseViewHolder {

    @BindView(R.id.text)
    TextView text;

    public ChatOwnerMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Context context, ChatMessage message) {

        text.setText(message.getBody());
        setTime(message.getDateadded());
    }


}
