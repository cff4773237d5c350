/*
 * Builds the rows of the tag search list: normal rows get the tag layout, a fresh
 * SearchTagItemViewModel wired to the shared delegate, and a data binding, while view type -1
 * yields a placeholder from the empty-search layout. The inherited empty flag switches count, ids
 * and view types together, so while it is set every position reports type -1 and id -1.
 */
package com.solletra.search.tag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.R;
import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.databinding.SearchTagItemBinding;
import com.solletra.search.EmptySearchViewHolder;

class SearchTagAdapter extends RecyclerViewAdapter<BaseItem> {

    /**
     * Handed to every row view model so that a tapped tag reaches the owner of this adapter, which
     * in practice is SearchTagViewModel.
     */
    private SearchTagItemViewModel.TagDelegate delegate;

    SearchTagAdapter(SearchTagItemViewModel.TagDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == -1) {
            View view = inflater.inflate(R.layout.empty_search_item, parent, false);
            holder = new EmptySearchViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.search_tag_item, parent, false);
            SearchTagItemBinding binding = SearchTagItemBinding.bind(view);
            SearchTagItemViewModel viewModel = new SearchTagItemViewModel();
            viewModel.delegate = delegate;
            binding.setViewModel(viewModel);
            holder = new SearchTagViewHolder(view, binding, viewModel);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // While empty, one extra slot is counted for the placeholder row, so zero held items gives
        // a count of 1.
        return empty ? super.getItemCount() + 1 : super.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return empty ? -1 : items.get(position).getUniqueId();
    }

    @Override
    public int getItemViewType(int position) {
        return empty ? -1 : 0;
    }
}
