/*
 * Creates rows for the user search list: normal rows get the user item layout bound to a new
 * UserViewModel that reports taps to the shared delegate, and view type -1 gives the empty-search
 * placeholder. The inherited empty flag drives count, id and view type together, so while it is
 * set the list is a single placeholder row.
 */
package com.solletra.search.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.R;
import com.solletra.UserViewModel;
import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.databinding.UserItemBinding;
import com.solletra.search.EmptySearchViewHolder;

class SearchUserAdapter extends RecyclerViewAdapter<BaseItem> {

    private final UserViewModel.Delegate delegate;

    SearchUserAdapter(UserViewModel.Delegate delegate) {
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
            View view = inflater.inflate(R.layout.user_item, parent, false);
            UserItemBinding binding = UserItemBinding.bind(view);
            UserViewModel viewModel = new UserViewModel();
            binding.setViewModel(viewModel);
            viewModel.delegate = delegate;
            holder = new UserViewHolder(view, binding, viewModel);
        }
        return holder;
    }

    @Override
    public long getItemId(int position) {
        return empty ? -1 : items.get(position).getUniqueId();
    }

    @Override
    public int getItemViewType(int position) {
        // Outside the empty state the base class decides the view type, so any value other than -1
        // produces a user row.
        return empty ? -1 : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Unlike the tag adapter, the empty state shows exactly one row no matter how many items
        // are held.
        return empty ? 1 : super.getItemCount();
    }
}
