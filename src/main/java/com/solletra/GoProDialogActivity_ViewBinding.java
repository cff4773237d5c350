/*
 * Attaches GoProDialogActivity's views and click handlers and later detaches them. The constructor
 * looks up each required view in the given source view, stores it in the target's fields, and
 * wires the dismiss and open-preview buttons to dismiss() and openCamera(). unbind() clears all of
 * it and may run only once.
 */
package com.solletra;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GoProDialogActivity_ViewBinding<T extends GoProDialogActivity> implements Unbinder {
  protected T target;

  private View view2131886284;

  private View view2131886283;

  public GoProDialogActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name if the view is missing or of another
    // type, so a layout change surfaces here.
    target.parentView = Utils.findRequiredViewAsType(source, com.solletra.messenger.core.R.id.parent, "field 'parentView'", ViewGroup.class);
    target.statusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.dismiss_button, "field 'dismissButton' and method 'dismiss'");
    target.dismissButton = Utils.castView(view, R.id.dismiss_button, "field 'dismissButton'", Button.class);
    // Kept so unbind() can remove the listener from this view.
    view2131886284 = view;
    // Debouncing listener; doClick calls target.dismiss().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
    target.batteryText = Utils.findRequiredViewAsType(source, R.id.battery, "field 'batteryText'", TextView.class);
    target.spaceText = Utils.findRequiredViewAsType(source, R.id.space, "field 'spaceText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.open_preview, "field 'openPreview' and method 'openCamera'");
    target.openPreview = Utils.castView(view, R.id.open_preview, "field 'openPreview'", Button.class);
    view2131886283 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCamera();
      }
    });
    target.statisticView = Utils.findRequiredViewAsType(source, R.id.statistics, "field 'statisticView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.parentView = null;
    target.statusView = null;
    target.dismissButton = null;
    target.batteryText = null;
    target.spaceText = null;
    target.openPreview = null;
    target.statisticView = null;

    // Removing listeners drops their reference to the target, so the activity is not kept alive
    // through the views.
    view2131886284.setOnClickListener(null);
    view2131886284 = null;
    view2131886283.setOnClickListener(null);
    view2131886283 = null;

    this.target = null;
  }
}
