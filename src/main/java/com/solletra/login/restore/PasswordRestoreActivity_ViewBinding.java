/*
 * Connects PasswordRestoreActivity's toolbar and pager fields to views found by id in a source
 * view, and clears them again. The constructor does the lookups; unbind nulls both fields once and
 * throws on a second call.
 */
package com.solletra.login.restore;

import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletra.R;

public class PasswordRestoreActivity_ViewBinding<T extends PasswordRestoreActivity> implements Unbinder {
  protected T target;

  public PasswordRestoreActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from source or the view has another type,
    // so the inflated layout must hold both views; the fields must also be non-private for these
    // assignments to compile.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.pager = null;

    this.target = null;
  }
}
