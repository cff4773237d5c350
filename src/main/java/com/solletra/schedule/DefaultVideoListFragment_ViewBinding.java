/*
 * Looks up the grid RecyclerView and the failure ViewGroup in the layout and assigns them to
 * DefaultVideoListFragment's fields. unbind nulls both fields and the target, so a second unbind
 * throws IllegalStateException.
 */
package com.solletra.schedule;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletra.R;

public class DefaultVideoListFragment_ViewBinding<T extends DefaultVideoListFragment> implements Unbinder {
  protected T target;

  public DefaultVideoListFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or not of the requested type.
    target.grid = Utils.findRequiredViewAsType(source, R.id.grid, "field 'grid'", RecyclerView.class);
    target.failedView = Utils.findRequiredViewAsType(source, R.id.failed_view, "field 'failedView'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.grid = null;
    target.failedView = null;

    this.target = null;
  }
}
