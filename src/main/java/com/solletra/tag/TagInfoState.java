/*
 * Saves and restores a tag screen's state across recreation. The TagViewModel constructor copies
 * the adapter's items, the pagination, the page info and the title from a live view model. The
 * parcel constructor reads the same values back, and TagViewModel's constructor then uses them to
 * refill itself.
 */
package com.solletra.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.core.BaseItem;
import com.solletra.core.Pagination;
import com.solletra.core.RecyclerViewViewModel;

import java.util.ArrayList;

class TagInfoState extends RecyclerViewViewModel.RecyclerViewViewModelState {

    public static Parcelable.Creator<TagInfoState> CREATOR = new Parcelable.Creator<TagInfoState>() {
        @Override
        public TagInfoState createFromParcel(Parcel source) {
            return new TagInfoState(source);
        }

        @Override
        public TagInfoState[] newArray(int size) {
            return new TagInfoState[size];
        }
    };

    public final ArrayList<BaseItem> videos;
    public final Pagination pagination;

    public String title;
    public HashTagInfo info;

    /**
     * Keeps references to the view model's own list and Pagination object rather than copies, so
     * anything that changes them before parceling also changes this state.
     */
    TagInfoState(TagViewModel viewModel) {

        super(viewModel);
        videos = viewModel.adapter.getItems();
        pagination = viewModel.pagination;
        info = viewModel.info.get();
        title = viewModel.title.get();
    }

    /**
     * Reads in exactly the order writeToParcel writes: parent fields, videos, pagination, title,
     * then info. Any change in one order must be made in the other.
     */
    private TagInfoState(Parcel in) {

        super(in);
        videos = in.createTypedArrayList(BaseItem.CREATOR);
        // Uses this class's class loader so the nested Parcelable types can be found when they are
        // unparceled.
        pagination = in.readParcelable(getClass().getClassLoader());
        title = in.readString();
        info = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(videos);
    	dest.writeParcelable(pagination, flags);
        dest.writeString(title);
        dest.writeParcelable(info,flags);
    }
}
