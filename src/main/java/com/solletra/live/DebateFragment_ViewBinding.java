/*
 * Connects DebateFragment's annotated fields to views in the inflated layout and attaches click
 * handlers that call onStopStreaming and switchCamera. unbind reverses all of it: it clears each
 * bound field, detaches both listeners and drops the target, after which a second unbind throws.
 */
package com.solletra.live;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.core.R;

public class DebateFragment_ViewBinding<T extends DebateFragment> implements Unbinder {
  /**
   * The fragment being bound. It is null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept so unbind can remove the stop button's click listener.
   */
  private View view2131886487;

  /**
   * Kept so unbind can remove the switch-camera button's click listener.
   */
  private View view2131886463;

  public DebateFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field if the id is missing from the layout or
    // the view has a different type.
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", FrameLayout.class);
    target.controlBar = Utils.findRequiredViewAsType(source, R.id.controlBar, "field 'controlBar'", ViewGroup.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", ViewGroup.class);
    target.elapsedTime = Utils.findRequiredViewAsType(source, R.id.elapsedTime, "field 'elapsedTime'", TextView.class);
    target.hostContent = Utils.findRequiredViewAsType(source, R.id.hostContent, "field 'hostContent'", RelativeLayout.class);
    target.hostView = Utils.findRequiredViewAsType(source, R.id.hostView, "field 'hostView'", RelativeLayout.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.hostUsername = Utils.findRequiredViewAsType(source, R.id.hostUsername, "field 'hostUsername'", TextView.class);
    target.viewer1 = Utils.findRequiredViewAsType(source, R.id.viewer1, "field 'viewer1'", ImageView.class);
    target.viewer2 = Utils.findRequiredViewAsType(source, R.id.viewer2, "field 'viewer2'", ImageView.class);
    target.viewer3 = Utils.findRequiredViewAsType(source, R.id.viewer3, "field 'viewer3'", ImageView.class);
    target.viewCount = Utils.findRequiredViewAsType(source, R.id.viewCount, "field 'viewCount'", TextView.class);
    target.heartsCount = Utils.findRequiredViewAsType(source, R.id.heartsCount, "field 'heartsCount'", TextView.class);
    target.audioToolbar = Utils.findRequiredViewAsType(source, R.id.audioToolbar, "field 'audioToolbar'", ViewGroup.class);
    target.listComments = Utils.findRequiredViewAsType(source, R.id.listComments, "field 'listComments'", RecyclerView.class);
    target.aecImage = Utils.findRequiredViewAsType(source, R.id.aecImage, "field 'aecImage'", ImageView.class);
    target.headset = Utils.findRequiredViewAsType(source, R.id.headset, "field 'headset'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.stopStreaming, "method 'onStopStreaming'");
    view2131886487 = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStopStreaming();
      }
    });
    view = Utils.findRequiredView(source, R.id.switchCamera, "method 'switchCamera'");
    view2131886463 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchCamera();
      }
    });
  }

  /**
   * Clears every bound field so the fragment no longer holds views after its layout is gone, then
   * detaches both click listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.preview = null;
    target.controlBar = null;
    target.topBar = null;
    target.elapsedTime = null;
    target.hostContent = null;
    target.hostView = null;
    target.avatar = null;
    target.hostUsername = null;
    target.viewer1 = null;
    target.viewer2 = null;
    target.viewer3 = null;
    target.viewCount = null;
    target.heartsCount = null;
    target.audioToolbar = null;
    target.listComments = null;
    target.aecImage = null;
    target.headset = null;

    view2131886487.setOnClickListener(null);
    view2131886487 = null;
    view2131886463.setOnClickListener(null);
    view2131886463 = null;

    this.target = null;
  }
}
