/*
 * Looks up the preview, username and title views for ChatShareViewHolder after the superclass
 * constructor. Each lookup throws if its id is missing or has another type, so the layout must
 * provide all three.
 */
package com.solletra.messenger.core.chat.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class ChatShareViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {
    private ChatShareViewHolder target;

    public ChatShareViewHolder_ViewBinding(ChatShareViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
        target.usernameView = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameView'", TextView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    }
}
