/*
 * Wraps a user row view with its binding and UserViewModel so the base holder can bind items to
 * it.
 */
package com.solletra.search.user;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.solletra.UserViewModel;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.core.TagItem;

public class UserViewHolder extends RecyclerViewAdapter.ItemViewHolder<TagItem> {

    public UserViewHolder(View itemView, ViewDataBinding binding, UserViewModel viewModel) {
        super(itemView, binding, viewModel);
    }

}
