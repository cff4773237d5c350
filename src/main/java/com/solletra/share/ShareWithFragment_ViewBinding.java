/*
 * Fills ShareWithFragment's list field from the view in source and clears it on unbind. The lookup
 * throws if that view is missing or is not a RecyclerView, and a second unbind throws because
 * target is already null.
 */
package com.solletra.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ShareWithFragment_ViewBinding<T extends ShareWithFragment> implements Unbinder {
  protected T target;

  public ShareWithFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, 2131886356, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
