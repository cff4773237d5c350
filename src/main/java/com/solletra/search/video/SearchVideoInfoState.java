package com.solletra.search.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewViewModel;

import java.util.ArrayList;

/**
 * Saved state for the video search list. It carries the cached suggestions through a Parcel.
 */
class SearchVideoInfoState extends RecyclerViewViewModel.RecyclerViewViewModelState {
    public static Parcelable.Creator<SearchVideoInfoState> CREATOR = new Parcelable.Creator<SearchVideoInfoState>() {
        @Override
        public SearchVideoInfoState createFromParcel(Parcel source) {
            return new SearchVideoInfoState(source);
        }

        @Override
        public SearchVideoInfoState[] newArray(int size) {
            return new SearchVideoInfoState[size];
        }
    };

    public final ArrayList<BaseItem> videos;

    SearchVideoInfoState(SearchVideoViewModel viewModel) {
        super(viewModel);
        // The cached suggestions, not the results on screen: after restore they become the
        // recommended list again.
        videos = new ArrayList<>(viewModel.recommended);
    }

    private SearchVideoInfoState(Parcel in) {
        super(in);
        this.videos = in.createTypedArrayList(BaseItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields, matching the read order in the Parcel constructor.
        dest.writeTypedList(videos);
    }
}
