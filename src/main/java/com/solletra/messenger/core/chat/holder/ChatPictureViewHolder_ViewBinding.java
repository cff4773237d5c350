/*
 * Binds the picture view of a ChatPictureViewHolder row, after the base binding has bound its time
 * view.
 */
package com.solletra.messenger.core.chat.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class ChatPictureViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {
    private ChatPictureViewHolder target;

    public ChatPictureViewHolder_ViewBinding(ChatPictureViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType checks the class too, so the picture id must name an ImageView in
        // the row.
        target.picture = Utils.findRequiredViewAsType(source, R.id.picture, "field 'picture'", ImageView.class);
    }
}
