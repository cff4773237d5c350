/*
 * Parcelable saved state of EventManageViewModel: it captures the form's UploadEventItem on save
 * and rebuilds it from a parcel through CREATOR. The item is written after the base state and read
 * back in the same order, and the two methods have to keep that order.
 */
package com.solletra.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.core.ViewModel;

class EventVideoState extends ViewModel.State {
  public static Parcelable.Creator<EventVideoState> CREATOR = new Parcelable.Creator<EventVideoState>() {
    @Override public EventVideoState createFromParcel(Parcel source) {
      return new EventVideoState(source);
    }

    @Override public EventVideoState[] newArray(int size) {
      return new EventVideoState[size];
    }
  };
  final UploadEventItem eventVideo;

  EventVideoState(EventManageViewModel viewModel) {
    super(viewModel);
    eventVideo = viewModel.form.get();
  }

  private EventVideoState(Parcel in) {
    super(in);
    eventVideo = in.readParcelable(getClass().getClassLoader());
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(eventVideo, flags);
  }
}
