/*
 * Binds a location row's preview image and name label from the row view, and clears them on
 * unbind.
 */
package com.solletra.search.location;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletra.R;

public class SearchLocationViewHolder_ViewBinding<T extends SearchLocationViewHolder> implements Unbinder {
  protected T target;

  public SearchLocationViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout or has the wrong view type.
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      // The early return makes a second unbind a no-op.
      return;
    }

    target.preview = null;
    target.name = null;

    this.target = null;
  }
}
