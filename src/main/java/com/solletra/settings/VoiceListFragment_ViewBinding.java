/*
 * Connects VoiceListFragment's list and emptyView fields to views found in source, and clears them
 * again on unbind.
 */
package com.solletra.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class VoiceListFragment_ViewBinding<T extends VoiceListFragment> implements Unbinder {
  protected T target;

  public VoiceListFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or has another type, and the quoted
    // text names the field in that error.
    target.list = Utils.findRequiredViewAsType(source, 2131886332, "field 'list'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.emptyView = null;
  }
}
