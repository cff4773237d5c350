/*
 * Parcelable snapshot of the progress view model: it holds the latest UploadItem next to the base
 * ViewModel.State so the last shown progress can be restored. Fields are written base-first, and
 * the private Parcel constructor used by CREATOR reads them back in that same order.
 */
package com.solletra.profile.upload.progress;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.core.ViewModel;
import com.solletra.profile.upload.UploadItem;

class UploadProgressState extends ViewModel.State {
  public static final Parcelable.Creator<UploadProgressState> CREATOR = new Parcelable.Creator<UploadProgressState>() {
    @Override public UploadProgressState createFromParcel(Parcel source) {
      return new UploadProgressState(source);
    }

    @Override public UploadProgressState[] newArray(int size) {
      return new UploadProgressState[size];
    }
  };

  /**
   * Null when the state is saved before the first progress reading arrives; writeParcelable and
   * readParcelable carry null through.
   */
  private final  UploadItem info;

  UploadProgressState(UploadProgressViewModel viewModel) {
    super(viewModel);
    info = viewModel.form.get();
  }

  private UploadProgressState(Parcel in) {
    super(in);
    info = in.readParcelable(getClass().getClassLoader());
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(info, flags);
  }

  /**
   * Read by UploadProgressViewModel's constructor to restore its form.
   */
  public UploadItem getInfo() {
    return info;
  }
}
