/*
 * Builds the rows of the video search list: either one empty-state row or one video row per item.
 * Each video row gets its own SmallVideoViewModel whose delegate is the one passed to the
 * constructor, so taps on any row reach the same handler. While the inherited empty flag is set,
 * the count, view type and id are all overridden, so the empty layout replaces the list entirely.
 */
package com.solletra.search.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.R;
import com.solletra.SmallVideoViewModel;
import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.databinding.SmallVideoItemBinding;
import com.solletra.explore.ListVideoViewHolder;
import com.solletra.search.EmptySearchViewHolder;

class SearchVideoAdapter extends RecyclerViewAdapter<BaseItem> {

    private final SmallVideoViewModel.Delegate delegate;

    SearchVideoAdapter(SmallVideoViewModel.Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder;
        // getItemViewType returns -1 whenever empty is set, which selects the empty-search layout
        // here.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_search, parent, false);
            holder = new EmptySearchViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.small_video_item, parent, false);
            // A fresh view model per holder; its delegate is set before binding so the row's
            // clicks are forwarded from the start.
            SmallVideoViewModel viewModel = new SmallVideoViewModel();
            viewModel.delegate = delegate;
            SmallVideoItemBinding binding = SmallVideoItemBinding.bind(view);
            binding.setViewModel(viewModel);
            holder = new ListVideoViewHolder(view, binding, viewModel);
        }
        return holder;
    }

    @Override
    public long getItemId(int position) {
        // Ids must be unique per item because stable ids are enabled on this adapter; -1 covers
        // the lone empty row, which has no entry in items.
        return empty ? -1 : items.get(position).getUniqueId();
    }

    @Override
    public int getItemViewType(int position) {
        return empty ? -1 : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return empty ? 1 : super.getItemCount();
    }
}
