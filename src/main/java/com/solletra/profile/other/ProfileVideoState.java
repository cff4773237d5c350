/*
 * Saves and restores a profile list's items alongside the parent RecyclerView state, writing the
 * parent's data first and the item list after it so a Parcel round trip rebuilds both.
 */
package com.solletra.profile.other;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewViewModel;

import java.util.ArrayList;

class ProfileVideoState extends RecyclerViewViewModel.RecyclerViewViewModelState {

    final ArrayList<BaseItem> content;

    ProfileVideoState(ProfileOtherViewModel viewModel) {
        super(viewModel);
        // Holds the list object returned by the adapter's getItems.
        content = viewModel.adapter.getItems();
    }

    ProfileVideoState(Parcel in) {
        super(in);
        content = new ArrayList<>();
        // Must run after super(in), mirroring writeToParcel, which writes the parent data before
        // the typed list.
        in.readTypedList(content, BaseItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(content);
    }

    public static Parcelable.Creator<ProfileVideoState> CREATOR = new Parcelable.Creator<ProfileVideoState>() {
        @Override
        public ProfileVideoState createFromParcel(Parcel source) {
            return new ProfileVideoState(source);
        }

        @Override
        public ProfileVideoState[] newArray(int size) {
            return new ProfileVideoState[size];
        }
    };
}
