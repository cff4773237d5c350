/*
 * Binds the location list view of SearchLocationFragment from its layout and clears it on unbind.
 */
package com.solletra.search.location;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletra.R;

public class SearchLocationFragment_ViewBinding<T extends SearchLocationFragment> implements Unbinder {
  protected T target;

  public SearchLocationFragment_ViewBinding(T target, View source) {
    this.target = target;

    // This throws if location_list is missing or is not a RecyclerView.
    target.locationList = Utils.findRequiredViewAsType(source, R.id.location_list, "field 'locationList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // This guard makes repeat unbind calls do nothing.
    if (target == null) {
      return;
    }

    target.locationList = null;

    this.target = null;
  }
}
