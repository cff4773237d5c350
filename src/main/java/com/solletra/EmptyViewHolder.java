package com.solletra;

import android.view.View;

import com.solletra.core.BaseViewHolder;

/**
 * Placeholder row a list shows while it has nothing to list; its layout carries the message.
 */
public class EmptyViewHolder extends BaseViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
