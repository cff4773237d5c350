/*
 * Parcelable saved state for the user search list. It carries the adapter's items on top of the
 * base recycler state, so UserListViewModel can restore them instead of loading a first page.
 */
package com.solletra.search.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewViewModel;

import java.util.ArrayList;

public class SearchUserInfoState extends RecyclerViewViewModel.RecyclerViewViewModelState {

    /**
     * Parcel uses this to rebuild the state through the Parcel constructor.
     */
    public static Parcelable.Creator<SearchUserInfoState> CREATOR  = new Parcelable.Creator<SearchUserInfoState>() {
        @Override
        public SearchUserInfoState createFromParcel(Parcel source) {
            return new SearchUserInfoState(source);
        }

        @Override
        public SearchUserInfoState[] newArray(int size) {
            return new SearchUserInfoState[size];
        }
    };

    public final ArrayList<BaseItem> videos;

    public SearchUserInfoState(UserListViewModel viewModel) {
        super(viewModel);
        this.videos = viewModel.adapter.getItems();
    }

    public SearchUserInfoState(Parcel in) {
        // Base fields are read before the list because writeToParcel writes them in that order.
        super(in);
        videos = in.createTypedArrayList(BaseItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(videos);
    }
}
