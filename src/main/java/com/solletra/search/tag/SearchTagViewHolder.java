/*
 * Pairs a tag row view with its binding and SearchTagItemViewModel, leaving all binding behaviour
 * to the base holder.
 */
package com.solletra.search.tag;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.solletra.core.RecyclerViewAdapter;
import com.solletra.core.TagItem;

class SearchTagViewHolder extends RecyclerViewAdapter.ItemViewHolder<TagItem> {

    SearchTagViewHolder(View itemView, ViewDataBinding binding, SearchTagItemViewModel viewModel) {
        super(itemView, binding, viewModel);
    }
}
