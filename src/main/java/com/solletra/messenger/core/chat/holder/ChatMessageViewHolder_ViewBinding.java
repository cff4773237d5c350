/*
 * Binds the text view of a ChatMessageViewHolder row on top of the time view the base binding
 * binds.
 */
package com.solletra.messenger.core.chat.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class ChatMessageViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {
    private ChatMessageViewHolder target;

    public ChatMessageViewHolder_ViewBinding(ChatMessageViewHolder target, View source) {
        // The base constructor runs first and binds time, so a row layout missing either view
        // fails here.
        super(target, source);

        this.target = target;

        target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    }
}
