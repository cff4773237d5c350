/*
 * Connects PasswordChangeActivity's view fields and click handlers to a given view tree and later
 * disconnects them. The constructor finds each required view by id, writes it into the target's
 * fields, and attaches debouncing click listeners so back calls close and ok calls save. unbind
 * reverses every step and may run only once.
 */
package com.solletra.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.R;

public class PasswordChangeActivity_ViewBinding<T extends PasswordChangeActivity> implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  protected T target;

  /**
   * Kept so unbind can detach the back button's listener.
   */
  private View view2131886272;

  /**
   * Kept so unbind can detach the ok button's listener.
   */
  private View view2131886311;

  public PasswordChangeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is absent or the view has another type, so a broken
    // layout fails here instead of later.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.repeatPasswordEditText = Utils.findRequiredViewAsType(source, R.id.repeatpassword, "field 'repeatPasswordEditText'", EditText.class);
    target.newPasswordEditText = Utils.findRequiredViewAsType(source, R.id.newpassword, "field 'newPasswordEditText'", EditText.class);
    target.oldPasswordEditText = Utils.findRequiredViewAsType(source, R.id.oldpassword, "field 'oldPasswordEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'close'");
    view2131886272 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok, "method 'save'");
    view2131886311 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.repeatPasswordEditText = null;
    target.newPasswordEditText = null;
    target.oldPasswordEditText = null;

    view2131886272.setOnClickListener(null);
    view2131886272 = null;
    view2131886311.setOnClickListener(null);
    view2131886311 = null;

    this.target = null;
  }
}
