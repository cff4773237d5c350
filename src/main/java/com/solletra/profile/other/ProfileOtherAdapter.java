/*
 * Lays out the other-profile list. Position 0 is always the header. Later rows are video cards, or
 * a single placeholder while the empty flag is set. The header's view model is remembered through
 * a weak reference so setUserInfo can update it in place, and rebinds row 0 when it is gone. The
 * delegates are handed to each new view model so card and header actions reach their owners.
 */
package com.solletra.profile.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.FeedVideoViewModel;
import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.core.UserInfo;
import com.solletra.databinding.FeedVideoItemBinding;
import com.solletra.databinding.ProfileHeaderBinding;
import com.solletra.feed.FeedVideoViewHolder;
import com.solletra.profile.EmptyProfileViewHolder;
import com.solletra.profile.ProfileDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class ProfileOtherAdapter extends RecyclerViewAdapter<BaseItem> {

    private final FeedVideoViewModel.CardDelegate delegate;
    private final ProfileDelegate profileDelegate;
    /**
     * Weak so the adapter does not keep a discarded header view model alive. Only the most
     * recently created header is tracked.
     */
    private WeakReference<OtherInfoViewModel> viewModelRef;

    ProfileOtherAdapter(FeedVideoViewModel.CardDelegate delegate, ProfileDelegate profileDelegate) {
        this.delegate = delegate;
        this.profileDelegate = profileDelegate;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemViewHolder result;
        if(viewType == -1) {
            View root = inflater.inflate(2130968743, parent, false);
            result = new EmptyProfileViewHolder(root);
        } else {
            if(viewType == 0) {
                View root = inflater.inflate(2130968674, parent, false);
                FeedVideoViewModel viewModel = new FeedVideoViewModel();
                FeedVideoItemBinding binding = FeedVideoItemBinding.bind(root);
                viewModel.delegate = delegate;
                binding.setViewModel(viewModel);
                result = new FeedVideoViewHolder(root, binding, viewModel);
            } else {
                View root = inflater.inflate(2130968754, parent, false);
                OtherInfoViewModel viewModel = new OtherInfoViewModel();
                viewModel.delegate = profileDelegate;
                ProfileHeaderBinding binding = ProfileHeaderBinding.bind(root);
                viewModelRef = new WeakReference<>(viewModel);
                binding.setViewModel(viewModel);
                result = new ProfileHeaderViewHolder(root, binding, viewModel);
            }
        }
        return result;
    }

    /**
     * Appends to the current items rather than replacing them.
     */
    public void setItems(ArrayList<BaseItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        // In the empty state the placeholder at position 1 has no item behind it, so it gets the
        // fixed id -1. For example, with only the header stored, the count is 2 and position 1
        // returns -1 instead of reading items.get(1), which would be out of range.
        return empty && position > 0 ? -1 : items.get(position).getUniqueId();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 is the profile header, -1 the empty placeholder, 0 a video
        int result;
        if(position == 0) {
            result = 1;
        } else {
            result = empty ? -1 : 0;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // The empty state always shows exactly two rows, the header and the placeholder, whatever
        // the item list holds.
        return empty ? 2 : super.getItemCount();
    }

    @Override
    public ArrayList<BaseItem> getItems() {
        return items;
    }

    public void setUserInfo(UserInfo info) {
        // The new info takes over the old header's unique id, so row 0 keeps its stable id and
        // RecyclerView treats it as the same row. items must already hold a header.
        info.setUniqueId(items.get(0).getUniqueId());
        items.set(0, info);
        // If the header view model is alive, setting its field rebinds the header in place.
        // Otherwise row 0 is rebound from the new item.
        OtherInfoViewModel viewModel = viewModelRef != null ? viewModelRef.get() : null;
        if(viewModel != null) {
            viewModel.user.set(info);
            viewModel.user.notifyChange();
        } else {
            notifyItemChanged(0);
        }
    }
}
