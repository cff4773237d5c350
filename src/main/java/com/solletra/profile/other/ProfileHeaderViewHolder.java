/*
 * View holder for the profile header row. It only passes the view, the binding and the
 * OtherInfoViewModel to the generic holder, which is typed to BaseItem so the header shares the
 * list with the videos.
 */
package com.solletra.profile.other;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;

public class ProfileHeaderViewHolder extends RecyclerViewAdapter.ItemViewHolder<BaseItem> {

    ProfileHeaderViewHolder(View itemView, ViewDataBinding binding, OtherInfoViewModel viewModel) {
        super(itemView, binding, viewModel);
    }
}
