/*
 * View model for the video picker that only passes saved state on to ViewModel and adds nothing.
 */
package com.solletra.schedule;

import android.support.annotation.Nullable;

import com.solletra.core.ViewModel;

public class EventVideoPickerViewModel extends ViewModel {

  EventVideoPickerViewModel(@Nullable ViewModel.State savedInstanceState) {
    super(savedInstanceState);
  }
}
