/*
 * Parcelable snapshot of the form view model: it keeps the edited upload item on top of the base
 * ViewModel.State so the form survives recreation. writeToParcel and the private Parcel
 * constructor must keep the same order, base fields first and then the item.
 */
package com.solletra.profile.upload.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.core.ViewModel;
import com.solletra.profile.upload.UploadVideoItem;

public class UploadVideoState extends ViewModel.State {
  final UploadVideoItem uploadInfo;
  public static Parcelable.Creator<UploadVideoState> CREATOR = new Parcelable.Creator<UploadVideoState>() {
    @Override public UploadVideoState createFromParcel(Parcel source) {
      return new UploadVideoState(source);
    }

    @Override public UploadVideoState[] newArray(int size) {
      return new UploadVideoState[size];
    }
  };

  UploadVideoState(UploadFormViewModel viewModel) {
    super(viewModel);
    // Captures the current form instance, which is null if the view model was never set;
    // writeParcelable and readParcelable carry that null through.
    uploadInfo = viewModel.form.get();
  }

  private UploadVideoState(Parcel in) {
    super(in);
    uploadInfo = in.readParcelable(getClass().getClassLoader());
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(uploadInfo, flags);
  }
}
