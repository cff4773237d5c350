/*
 * Finds the list and the empty view in the source view and writes them into the fragment's fields,
 * failing with the quoted field name when an id is missing. unbind nulls both fields again and
 * drops the target.
 */
package com.solletra.messenger.core;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the user list and its empty view on the fragment. unbind() may run only once.
 */
public class CreateMessageFragment_ViewBinding implements Unbinder {
    private CreateMessageFragment target;

    public CreateMessageFragment_ViewBinding(CreateMessageFragment target, View source) {
        this.target = target;

        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        CreateMessageFragment target = this.target;
        // The target is cleared just below, so a second call finds null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list = null;
        target.emptyView = null;
    }
}
