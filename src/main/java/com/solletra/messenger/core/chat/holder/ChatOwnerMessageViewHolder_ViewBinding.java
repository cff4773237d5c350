/*
 * Binds the text view of a ChatOwnerMessageViewHolder row, after the base binding has bound its
 * time view.
 */
package com.solletra.messenger.core.chat.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class ChatOwnerMessageViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {
    private ChatOwnerMessageViewHolder target;

    public ChatOwnerMessageViewHolder_ViewBinding(ChatOwnerMessageViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // The lookup checks the view's class as well as its id, so text must be a TextView.
        target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    }
}
