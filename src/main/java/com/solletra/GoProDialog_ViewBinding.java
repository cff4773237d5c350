/*
 * Wires the cancel and settings views of GoProDialog to its cancel() and openSettings() methods
 * through debouncing listeners, and unbind() removes both listeners once, throwing if called
 * again.
 */
package com.solletra;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GoProDialog_ViewBinding<T extends GoProDialog> implements Unbinder {
  protected T target;

  private View view2131886308;

  private View view2131886380;

  public GoProDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Only methods are bound here, so no target fields are set; a missing view still fails with
    // the quoted method name.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
    view2131886308 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings, "method 'openSettings'");
    view2131886380 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettings();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131886308.setOnClickListener(null);
    view2131886308 = null;
    view2131886380.setOnClickListener(null);
    view2131886380 = null;

    this.target = null;
  }
}
