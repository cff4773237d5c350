/*
 * Holds the latest upload progress item in an observable field for the progress layout. It is
 * filled by update on each poll result and restored from UploadProgressState.
 */
package com.solletra.profile.upload.progress;

import android.databinding.ObservableField;

import com.solletra.core.ViewModel;
import com.solletra.profile.upload.UploadItem;

public class UploadProgressViewModel extends ViewModel {
  public final ObservableField<UploadItem> form = new ObservableField<>(null);

  public UploadProgressViewModel(State savedInstanceState) {
    super(savedInstanceState);
    // instanceof also rejects null, so on first creation the form stays empty until the first
    // update.
    if (savedInstanceState instanceof UploadProgressState){
      UploadItem info = ((UploadProgressState) savedInstanceState).getInfo();
      form.set(info);
      form.notifyChange();
    }
  }

  public void update(UploadItem value) {
    // notifyChange refreshes bound views even when the same item instance is set again.
    form.set(value);
    form.notifyChange();
  }

  @Override public State getInstanceState() {
    return new UploadProgressState(this);
  }
}
