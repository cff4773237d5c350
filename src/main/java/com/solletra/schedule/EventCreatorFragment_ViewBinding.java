/*
 * Binds EventCreatorFragment's upload, schedule and close views to the methods of the same names
 * through debouncing click listeners, keeping each view in a field. unbind detaches the three
 * listeners and clears the target, and throws IllegalStateException if that was already done.
 */
package com.solletra.schedule;

import android.support.annotation.CallSuper;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.R;

public class EventCreatorFragment_ViewBinding<T extends EventCreatorFragment> implements Unbinder {
  protected T target;

  private View view2131886381;

  private View view2131886382;

  private View view2131886310;

  public EventCreatorFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // If an id is missing from source, findRequiredView throws and the constructor stops with the
    // earlier listeners already set.
    view = Utils.findRequiredView(source, R.id.upload, "method 'upload'");
    view2131886381 = view;
    // The anonymous listeners use the constructor's target, which is why that parameter is final.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.upload();
      }
    });
    view = Utils.findRequiredView(source, R.id.schedule, "method 'schedule'");
    view2131886382 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.schedule();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    view2131886310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131886381.setOnClickListener(null);
    view2131886381 = null;
    view2131886382.setOnClickListener(null);
    view2131886382 = null;
    view2131886310.setOnClickListener(null);
    view2131886310 = null;

    this.target = null;
  }
}
