/*
 * Assigns the like count, view count and avatar views of a LiveStatisticsFragment from a root
 * view, and routes clicks on the close view to onClose. unbind clears those fields and removes the
 * listener. A missing or wrongly typed view makes the constructor throw, and a second unbind
 * throws because target is null by then.
 */
package com.solletra.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LiveStatisticsFragment_ViewBinding<T extends LiveStatisticsFragment> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the close view's listener.
   */
  private View view2131886310;

  public LiveStatisticsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.likeCount = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'likeCount'", TextView.class);
    target.viewsCount = Utils.findRequiredViewAsType(source, R.id.views_count, "field 'viewsCount'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    // close is only a click target, so it is looked up as a plain View and assigned to no field.
    view = Utils.findRequiredView(source, R.id.close, "method 'onClose'");
    view2131886310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onClose receives the clicked view.
        target.onClose(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.likeCount = null;
    target.viewsCount = null;
    target.avatar = null;

    // Detaching the listener releases the target reference the listener captured.
    view2131886310.setOnClickListener(null);
    view2131886310 = null;

    this.target = null;
  }
}
