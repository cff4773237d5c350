/*
 * Attaches debouncing click listeners for VideoDeleteActivity: the delete_video view calls delete
 * and the cancel_deletion view calls cancel. Both views are kept in fields so unbind can remove
 * the listeners, and unbind throws if the target was already cleared.
 */
package com.solletra.media;

import android.support.annotation.CallSuper;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.R;

public class VideoDeleteActivity_ViewBinding<T extends VideoDeleteActivity> implements Unbinder {
  protected T target;

  private View view2131886309;

  private View view2131886308;

  public VideoDeleteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.delete_video, "method 'delete'");
    view2131886309 = view;
    // Debouncing drops taps that follow too soon after one already handled, so a quick double tap
    // sends one delete request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_deletion, "method 'cancel'");
    view2131886308 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131886309.setOnClickListener(null);
    view2131886309 = null;
    view2131886308.setOnClickListener(null);
    view2131886308 = null;

    this.target = null;
  }
}
