package com.solletra.feed;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.solletra.FeedVideoViewModel;
import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;

/**
 * One video card of the feed, a profile or a tag, bound to its FeedVideoViewModel.
 */
public class FeedVideoViewHolder extends RecyclerViewAdapter.ItemViewHolder<BaseItem> {

    public FeedVideoViewHolder(View itemView, ViewDataBinding binding, FeedVideoViewModel viewModel) {
        super(itemView, binding, viewModel);
    }
}
