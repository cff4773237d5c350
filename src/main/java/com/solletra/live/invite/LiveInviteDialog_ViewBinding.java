/*
 * Fills the dialog's list and search fields from the invite_list and invite_search views of the
 * inflated layout, failing if either is absent or of another type. unbind clears both fields and
 * the target, so calling it a second time throws IllegalStateException.
 */
package com.solletra.live.invite;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LiveInviteDialog_ViewBinding<T extends LiveInviteDialog> implements Unbinder {
  protected T target;

  public LiveInviteDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.invite_list, "field 'list'", RecyclerView.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.invite_search, "field 'search'", SearchView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.list = null;
    target.search = null;

    this.target = null;
  }
}
