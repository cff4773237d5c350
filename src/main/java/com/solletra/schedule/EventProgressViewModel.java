/*
 * View model with a public form field and no saved state; the field is never initialised here.
 */
package com.solletra.schedule;

import android.databinding.ObservableField;

import com.solletra.core.ViewModel;

public class EventProgressViewModel extends ViewModel {
  public ObservableField<UploadEventItem> form;

  protected EventProgressViewModel() {
    super(null);
  }

}
