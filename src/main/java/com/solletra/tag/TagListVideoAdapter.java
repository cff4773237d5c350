/*
 * Builds the rows of the tag video list. Each new row inflates the shared feed video layout, binds
 * a fresh FeedVideoViewModel to it and gives that model the one card delegate passed in at
 * construction. Item ids come from each item's unique id, so rows keep stable identities.
 */
package com.solletra.tag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.FeedVideoViewModel;
import com.solletra.R;
import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.databinding.FeedVideoItemBinding;
import com.solletra.feed.FeedVideoViewHolder;

/**
 * Adapter used to create new FeedVideoViewHolder instances.
 */
public class TagListVideoAdapter extends RecyclerViewAdapter<BaseItem> {

    private final FeedVideoViewModel.CardDelegate delegate;

    public TagListVideoAdapter(FeedVideoViewModel.CardDelegate delegate) {

        this.delegate = delegate;
    }

    @Override
    public FeedVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_video_item, parent, false);
        // Each holder gets its own view model, but all of them share one delegate, so every card's
        // actions reach the same handler.
        FeedVideoViewModel viewModel = new FeedVideoViewModel();
        viewModel.delegate = delegate;

        FeedVideoItemBinding binding = FeedVideoItemBinding.bind(itemView);
        binding.setViewModel(viewModel);
        return new FeedVideoViewHolder(itemView, binding, viewModel);
    }

    /**
     * These ids only take effect because TagViewModel calls setHasStableIds(true). Two items with
     * the same unique id would clash.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position)
                .getUniqueId();
    }
}
