/*
 * Wires the start button and the expired label into ChatDebateViewHolder. Each lookup throws if
 * its view is missing or has another type, so the layout must contain both R.id.start and
 * R.id.expired.
 */
package com.solletra.messenger.core.chat.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class ChatDebateViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {
    private ChatDebateViewHolder target;

    public ChatDebateViewHolder_ViewBinding(ChatDebateViewHolder target, View source) {
        super(target, source);

        this.target = target;
        target.startButton = Utils.findRequiredViewAsType(source, R.id.start, "field 'startButton'", Button.class);
        target.expiredText = Utils.findRequiredViewAsType(source, R.id.expired, "field 'expiredText'", TextView.class);
    }
}
