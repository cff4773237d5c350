/*
 * Text message row: bind copies the message body into the text view and the timestamp into the
 * inherited time label.
 */
package com.solletra.messenger.core.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.solletra.messenger.core.R;
import com.solletra.messenger.core.model.ChatMessage;

public class ChatMessageViewHolder extends ChatBaseViewHolder {

    @BindView(R.id.text)
    TextView text;

    public ChatMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Context context, ChatMessage message) {

        text.setText(message.getBody());
        setTime(message.getDateadded());
    }
}
