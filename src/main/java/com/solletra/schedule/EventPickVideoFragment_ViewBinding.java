/*
 * Binds EventPickVideoFragment's views and click handlers from its layout. The constructor looks
 * up the wrap, hint, save button and grid by id, assigns them to the fragment's fields, and wires
 * the save and close views to next and close through debouncing listeners. videoView is not set
 * here. unbind clears those fields and listeners and can run only once; a second call throws
 * IllegalStateException.
 */
package com.solletra.schedule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.R;

public class EventPickVideoFragment_ViewBinding<T extends EventPickVideoFragment> implements Unbinder {
  protected T target;

  /**
   * Save button, kept so unbind can remove its click listener.
   */
  private View view2131886387;

  /**
   * Close view, kept for the same reason; it has a handler but no field in the fragment.
   */
  private View view2131886310;

  @UiThread
  public EventPickVideoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.selected = Utils.findRequiredViewAsType(source, R.id.video_picker_video_wrap, "field 'selected'", ConstraintLayout.class);
    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", ViewGroup.class);
    // One lookup serves both the next field and its click handler.
    view = Utils.findRequiredView(source, R.id.event_video_picker_save, "field 'next' and method 'next'");
    target.next = Utils.castView(view, R.id.event_video_picker_save, "field 'next'", ImageButton.class);
    view2131886387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.grid = Utils.findRequiredViewAsType(source, R.id.video_picker_grid, "field 'grid'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    view2131886310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.selected = null;
    target.hint = null;
    target.next = null;
    target.grid = null;

    view2131886387.setOnClickListener(null);
    view2131886387 = null;
    view2131886310.setOnClickListener(null);
    view2131886310 = null;

    this.target = null;
  }
}
