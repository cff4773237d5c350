/*
 * Saves the list screen's video items together with the parent RecyclerView state so that
 * ListVideoViewModel can restore them. writeToParcel writes the parent data first and the typed
 * list after it, and the Parcel constructor reads them back in the same order. CREATOR is what the
 * platform uses to rebuild the state.
 */
package com.solletra.explore.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewViewModel;

import java.util.List;

class ListVideoState extends RecyclerViewViewModel.RecyclerViewViewModelState {
    public static Parcelable.Creator<ListVideoState> CREATOR = new Parcelable.Creator<ListVideoState>() {
        @Override
        public ListVideoState createFromParcel(Parcel source) {
            return new ListVideoState(source);
        }

        @Override
        public ListVideoState[] newArray(int size) {
            return new ListVideoState[size];
        }
    };

    final public List<BaseItem> videos;

    ListVideoState(ListVideoViewModel viewModel) {
        super(viewModel);
        // Holds whatever list the adapter's getItems() returns at save time.
        videos = viewModel.adapter.getItems();
    }

    private ListVideoState(Parcel in) {
        super(in);
        // Relies on BaseItem.CREATOR to rebuild each element.
        videos = in.createTypedArrayList(BaseItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(videos);
    }
}
