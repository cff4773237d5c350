/*
 * A list row holder that only wraps the given view, passing null for both other base-class
 * constructor arguments.
 */
package com.solletra.search;

import android.view.View;

import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;

public class EmptySearchViewHolder extends RecyclerViewAdapter.ItemViewHolder<BaseItem> {
    public EmptySearchViewHolder(View itemView) {
        super(itemView, null, null);
    }
}
