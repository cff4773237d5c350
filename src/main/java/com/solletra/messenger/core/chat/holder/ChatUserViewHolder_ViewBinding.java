/*
 * Sets a ChatUserViewHolder's avatar and username fields from views looked up in the row, and
 * unbind clears them again; the binding holds the holder until then.
 */
package com.solletra.messenger.core.chat.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

/**
 * Binds the avatar and name of a user row. unbind() may run only once.
 */
public class ChatUserViewHolder_ViewBinding implements Unbinder {
    private ChatUserViewHolder target;

    public ChatUserViewHolder_ViewBinding(ChatUserViewHolder target, View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    }

    @Override
    public void unbind() {
        ChatUserViewHolder target = this.target;
        // A null target means unbind already ran, because it nulls target before clearing the
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the holder's references to the row's views.
        target.avatar = null;
        target.username = null;
    }
}
