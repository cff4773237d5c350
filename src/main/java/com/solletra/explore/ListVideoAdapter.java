/*
 * Feeds small video cells to a RecyclerView. Each view holder gets its own SmallVideoViewModel
 * bound to the inflated layout, and all of them share the adapter's delegate, so cell actions
 * reach one handler. replaceAll swaps the whole item list and redraws everything.
 */
package com.solletra.explore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.R;
import com.solletra.SmallVideoViewModel;
import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.core.VideoItem;
import com.solletra.databinding.SmallVideoItemBinding;

import java.util.Collection;

public class ListVideoAdapter extends RecyclerViewAdapter<BaseItem> {
    private final SmallVideoViewModel.Delegate delegate;


    public ListVideoAdapter(SmallVideoViewModel.Delegate delegate) {
        this.delegate = delegate;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.small_video_item, parent, false);
        SmallVideoViewModel viewModel = new SmallVideoViewModel();
        SmallVideoItemBinding binding = SmallVideoItemBinding.bind(view);
        binding.setViewModel(viewModel);
        // The delegate is set after binding, on the same view model instance that the layout
        // holds.
        viewModel.delegate = delegate;
        return new ListVideoViewHolder(view, binding, viewModel);
    }


    /**
     * The stable id that the list view model asks for: the item's unique id.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getUniqueId();
    }


    public void replaceAll(Collection<VideoItem> items) {
        // An empty collection leaves the list empty. Every row is rebound because no finer change
        // notice is sent.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
