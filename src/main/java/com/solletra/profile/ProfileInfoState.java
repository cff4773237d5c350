/*
 * Saves the profile list's items, header first, alongside the base recycler state, so that
 * ProfileViewModel can rebuild the list from them.
 */
package com.solletra.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewViewModel;

import java.util.ArrayList;

class ProfileInfoState extends RecyclerViewViewModel.RecyclerViewViewModelState {

    final ArrayList<BaseItem> content;

    ProfileInfoState(ProfileViewModel viewModel) {
        super(viewModel);
        // The adapter returns its own list, so the state holds the live items up to the moment it
        // is parcelled.
        content = viewModel.adapter.getItems();
    }

    public static Parcelable.Creator<ProfileInfoState> CREATOR = new Parcelable.Creator<ProfileInfoState>() {
        @Override
        public ProfileInfoState createFromParcel(Parcel in) {
            return new ProfileInfoState(in);
        }

        @Override
        public ProfileInfoState[] newArray(int size) {
            return new ProfileInfoState[size];
        }
    };

    private ProfileInfoState(Parcel in) {
        super(in);
        // Items are read back through BaseItem.CREATOR after the base state, in the same order
        // writeToParcel wrote them.
        content = in.createTypedArrayList(BaseItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(content);
    }
}
