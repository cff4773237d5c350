package com.solletra.messenger.core.chat.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

/**
 * Binds the time every chat row shows; the row bindings extend it. unbind() may run only once.
 */
public class ChatBaseViewHolder_ViewBinding implements Unbinder {
    private ChatBaseViewHolder target;

    public ChatBaseViewHolder_ViewBinding(ChatBaseViewHolder target, View source) {
        this.target = target;

        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    }

    @Override
    public void unbind() {
        ChatBaseViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.time = null;
    }
}
