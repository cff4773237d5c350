/*
 * Assigns BlockedListFragment's list and emptyView from the inflated layout and nulls them on
 * unbind. Each lookup is required, so a missing view or one of the wrong type fails with an error
 * naming the field.
 */
package com.solletra.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletra.R;

public class BlockedListFragment_ViewBinding<T extends BlockedListFragment> implements Unbinder {
  protected T target;

  public BlockedListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.users_recycler, "field 'list'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    // target is nulled at the end, so a second unbind does nothing.
    if (target == null) return;
    target.list = null;
    target.emptyView = null;
    target = null;
  }
}
