/*
 * Binds the activity's views by hand. The constructor finds each required view in the source,
 * stores it in the activity's field and routes the back view's clicks through a debouncing
 * listener to onBack. unbind undoes all of this and may run only once.
 */
package com.solletra.profile.following;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FollowingActivity_ViewBinding<T extends FollowingActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the clicked view so unbind can detach its listener from that same view.
   */
  private View view2131886272;

  public FollowingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and the message names both the
    // field and the click method bound to that id.
    view = Utils.findRequiredView(source, 2131886272, "field 'back' and method 'onBack'");
    target.back = Utils.castView(view, 2131886272, "field 'back'", ImageButton.class);
    view2131886272 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
    target.searchView = Utils.findRequiredViewAsType(source, 2131886306, "field 'searchView'", SearchView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;
    target.searchView = null;

    view2131886272.setOnClickListener(null);
    view2131886272 = null;

    this.target = null;
  }
}
