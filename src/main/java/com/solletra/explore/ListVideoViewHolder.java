/*
 * Holder for one small video row; it passes the row view, its data binding and its view model
 * unchanged to the shared base holder.
 */
package com.solletra.explore;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.solletra.SmallVideoViewModel;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.core.VideoItem;

public class ListVideoViewHolder extends RecyclerViewAdapter.ItemViewHolder<VideoItem> {

    public ListVideoViewHolder(View itemView, ViewDataBinding binding, SmallVideoViewModel viewModel) {
        super(itemView, binding, viewModel);
    }

}
