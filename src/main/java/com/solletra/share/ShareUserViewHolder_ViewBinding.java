/*
 * Fills ShareUserViewHolder's preview, username and check fields from views found in source, and
 * nulls them on unbind. Each lookup throws when its view is missing or has another type, naming
 * the field in the message. A second unbind throws because target is already null.
 */
package com.solletra.share;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class ShareUserViewHolder_ViewBinding<T extends ShareUserViewHolder> implements Unbinder {
  protected T target;

  public ShareUserViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", CheckBox.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preview = null;
    target.username = null;
    target.check = null;
  }
}
