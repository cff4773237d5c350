/*
 * Fills the holder's three view fields from their ids in the item layout when constructed, and
 * clears them again on unbind. findRequiredViewAsType fails at once if a view is missing or has
 * another type. A second unbind does nothing, because the first one clears target.
 */
package com.solletra.schedule;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletra.R;
import com.solletra.SquareImageView;

public class EventVideoViewHolder_ViewBinding<T extends EventVideoViewHolder> implements Unbinder {
  protected T target;

  public EventVideoViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", SquareImageView.class);
    target.durationText = Utils.findRequiredViewAsType(source, R.id.duration, "field 'durationText'", TextView.class);
    target.selectionView = Utils.findRequiredViewAsType(source, R.id.selection, "field 'selectionView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      return;
    }
    target.preview = null;
    target.durationText = null;
    target.selectionView = null;
    this.target = null;
  }

}
