/*
 * Assigns EventPickerDialog's list and empty view from the inflated layout by id, failing when
 * either is missing or of the wrong type; unbind nulls both fields and drops the target, and a
 * second unbind throws IllegalStateException.
 */
package com.solletra.schedule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletra.R;

public class EventPickerDialog_ViewBinding<T extends EventPickerDialog> implements Unbinder {
  protected T target;

  @UiThread
  public EventPickerDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.event_list, "field 'list'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.list = null;
    target.emptyView = null;

    this.target = null;
  }
}
