/*
 * Looks up the preview, username and title views for ChatShareOwnerViewHolder after the superclass
 * constructor. Each lookup throws if its id is absent or has a different type, so the layout must
 * provide all three.
 */
package com.solletra.messenger.core.chat.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class ChatShareOwnerViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {
    private ChatShareOwnerViewHolder target;

    public ChatShareOwnerViewHolder_ViewBinding(ChatShareOwnerViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
        target.usernameView = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameView'", TextView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    }
}
