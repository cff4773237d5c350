/*
 * Wires RestorePasswordSuccessFragment's button to goToLogin through a debouncing click listener
 * and keeps the view in view2131886297 so unbind can detach the listener. No fields of the
 * fragment are set here.
 */
package com.solletra.login.restore;

import android.support.annotation.CallSuper;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.R;

public class RestorePasswordSuccessFragment_ViewBinding<T extends RestorePasswordSuccessFragment> implements Unbinder {
  protected T target;

  private View view2131886297;

  public RestorePasswordSuccessFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button, "method 'goToLogin'");
    view2131886297 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToLogin(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131886297.setOnClickListener(null);
    view2131886297 = null;

    this.target = null;
  }
}
