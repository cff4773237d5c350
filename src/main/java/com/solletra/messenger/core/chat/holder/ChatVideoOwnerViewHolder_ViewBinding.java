/*
 * Assigns the holder's picture, failure panel and progress bar by id after the base binding has
 * handled the inherited views. findRequiredViewAsType throws, naming the field in its message, if
 * the layout lacks the id or the view has a different type.
 */
package com.solletra.messenger.core.chat.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class ChatVideoOwnerViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {
    private ChatVideoOwnerViewHolder target;

    public ChatVideoOwnerViewHolder_ViewBinding(ChatVideoOwnerViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.picture = Utils.findRequiredViewAsType(source, R.id.picture, "field 'picture'", ImageView.class);
        target.failed = Utils.findRequiredViewAsType(source, R.id.failed, "field 'failed'", ViewGroup.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    }
}
