/*
 * Assigns the holder's avatar and username fields from the guest_avatar and guest_username views
 * in the row, failing if either is missing or of the wrong type. unbind nulls both fields and the
 * target, and a second unbind throws IllegalStateException.
 */
package com.solletra.live.invite;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserItemViewHolder_ViewBinding<T extends UserItemViewHolder> implements Unbinder {
  protected T target;

  public UserItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.guest_avatar, "field 'avatar'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.guest_username, "field 'username'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.username = null;

    this.target = null;
  }
}
