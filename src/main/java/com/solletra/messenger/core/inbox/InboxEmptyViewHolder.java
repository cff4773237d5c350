/*
 * Placeholder row for an inbox with no conversations, adding nothing to BaseViewHolder.
 */
package com.solletra.messenger.core.inbox;

import android.view.View;

import com.solletra.core.BaseViewHolder;

public class InboxEmptyViewHolder extends BaseViewHolder {
    public InboxEmptyViewHolder(View view) {
        super(view);
    }
}
