/*
 * Assigns the picture, the failure overlay and the progress bar of ChatPictureOwnerViewHolder
 * after the superclass constructor. Each findRequiredViewAsType call throws if its id is missing
 * from the layout or has another type, so R.id.failed must be a ViewGroup.
 */
package com.solletra.messenger.core.chat.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class ChatPictureOwnerViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {
    private ChatPictureOwnerViewHolder target;

    public ChatPictureOwnerViewHolder_ViewBinding(ChatPictureOwnerViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.picture = Utils.findRequiredViewAsType(source, R.id.picture, "field 'picture'", ImageView.class);
        target.failed = Utils.findRequiredViewAsType(source, R.id.failed, "field 'failed'", ViewGroup.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    }
}
