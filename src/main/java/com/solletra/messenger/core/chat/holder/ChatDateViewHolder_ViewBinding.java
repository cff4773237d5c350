/*
 * Attaches the header's text view to ChatDateViewHolder.date after the superclass constructor has
 * run.
 */
package com.solletra.messenger.core.chat.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class ChatDateViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {
    private ChatDateViewHolder target;

    public ChatDateViewHolder_ViewBinding(ChatDateViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if R.id.floatingDateText is missing or is not a TextView;
        // the quoted text names the field in that error.
        target.date = Utils.findRequiredViewAsType(source, R.id.floatingDateText, "field 'date'", TextView.class);
    }
}
