/*
 * Saved state for the tag search list. It extends the base recycler state with the adapter's item
 * list, so the items can be parcelled and handed back to SearchTagViewModel, which restores them
 * instead of requesting a first page.
 */
package com.solletra.search.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewViewModel;

import java.util.ArrayList;

public class SearchTagInfoState extends RecyclerViewViewModel.RecyclerViewViewModelState {

    /**
     * Parcel uses this to rebuild the state through the Parcel constructor.
     */
    public static Parcelable.Creator<SearchTagInfoState> CREATOR = new Parcelable.Creator<SearchTagInfoState>() {
        @Override
        public SearchTagInfoState createFromParcel(Parcel source) {
            return new SearchTagInfoState(source);
        }

        @Override
        public SearchTagInfoState[] newArray(int size) {
            return new SearchTagInfoState[size];
        }
    };
    public final ArrayList<BaseItem> tags;

    public SearchTagInfoState(SearchTagViewModel viewModel) {
        super(viewModel);
        this.tags = viewModel.adapter.getItems();
    }

    public SearchTagInfoState(Parcel in) {
        // Base fields are read first because writeToParcel writes them first; the read and write
        // orders must match.
        super(in);
        tags = in.createTypedArrayList(BaseItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
