/*
 * Attaches a RegistrationFormFragment to its layout: the constructor looks up three EditText
 * fields and two plain views and stores them on the target. It then sets click listeners on five
 * more views, which call loginWithGoogle, loginWithFacebook, loginWithVK, loginWithTwitter and
 * register. Each clicked view is also kept in a private field so unbind can later detach the same
 * listener. unbind clears the target's fields, removes the listeners and drops the target, and
 * works once per instance.
 */
package com.solletra.registration;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.R;

public class RegistrationFormFragment_ViewBinding<T extends RegistrationFormFragment> implements Unbinder {
  protected T target;

  /**
   * These view fields exist only so unbind reaches the same instances the listeners were set on;
   * nothing else reads them.
   */
  private View view2131886288;

  private View view2131886289;

  private View view2131886290;

  private View view2131886291;

  private View view2131886623;

  public RegistrationFormFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException if the id is missing from source or the
    // view has the wrong type, and the quoted text names the field in that message.
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.usernameEditText, "field 'usernameEditText'", EditText.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'passwordEditText'", EditText.class);
    target.mLoginFormView = Utils.findRequiredView(source, R.id.login_form, "field 'mLoginFormView'");
    target.mProgressView = Utils.findRequiredView(source, R.id.login_progress, "field 'mProgressView'");
    // The local variable is reused for each clickable view, so the field assignment after every
    // lookup is what preserves it.
    view = Utils.findRequiredView(source, R.id.gl, "method 'loginWithGoogle'");
    view2131886288 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls the target method only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithGoogle();
      }
    });
    view = Utils.findRequiredView(source, R.id.fb, "method 'loginWithFacebook'");
    view2131886289 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.vk, "method 'loginWithVK'");
    view2131886290 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithVK();
      }
    });
    view = Utils.findRequiredView(source, R.id.tw, "method 'loginWithTwitter'");
    view2131886291 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithTwitter();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_button, "method 'register'");
    view2131886623 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first call, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.usernameEditText = null;
    target.emailEditText = null;
    target.passwordEditText = null;
    target.mLoginFormView = null;
    target.mProgressView = null;

    view2131886288.setOnClickListener(null);
    view2131886288 = null;
    view2131886289.setOnClickListener(null);
    view2131886289 = null;
    view2131886290.setOnClickListener(null);
    view2131886290 = null;
    view2131886291.setOnClickListener(null);
    view2131886291 = null;
    view2131886623.setOnClickListener(null);
    view2131886623 = null;

    this.target = null;
  }
}
