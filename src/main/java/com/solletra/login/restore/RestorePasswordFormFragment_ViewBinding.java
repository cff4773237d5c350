/*
 * Wires RestorePasswordFormFragment to its layout: emailEditText is filled from source, and the
 * view with id button gets a click listener that calls restorePassword with the clicked view.
 * unbind clears the field, removes the listener and forgets the target, and throws if called
 * twice.
 */
package com.solletra.login.restore;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.R;

public class RestorePasswordFormFragment_ViewBinding<T extends RestorePasswordFormFragment> implements Unbinder {
  protected T target;

  private View view2131886297;

  public RestorePasswordFormFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.email_edit_text, "field 'emailEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button, "method 'restorePassword'");
    view2131886297 = view;
    // DebouncingOnClickListener collapses taps that arrive in quick succession into one call, so a
    // fast double tap starts a single restore request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.restorePassword(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emailEditText = null;

    view2131886297.setOnClickListener(null);
    view2131886297 = null;

    this.target = null;
  }
}
