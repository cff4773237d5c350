/*
 * Binds RegistrationSuccessFragment's R.id.customize view to its customize method with a
 * debouncing click listener, and keeps the view so unbind can remove that listener. unbind then
 * clears the target, and a second call throws IllegalStateException.
 */
package com.solletra.registration;

import android.support.annotation.CallSuper;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.R;

public class RegistrationSuccessFragment_ViewBinding<T extends RegistrationSuccessFragment> implements Unbinder {
  protected T target;

  private View view2131886624;

  public RegistrationSuccessFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if R.id.customize is absent, naming the customize method in the
    // message.
    view = Utils.findRequiredView(source, R.id.customize, "method 'customize'");
    view2131886624 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.customize();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131886624.setOnClickListener(null);
    view2131886624 = null;

    this.target = null;
  }
}
