/*
 * Assigns TimelineManager's five view fields from an inflated layout by id, failing with the
 * field's name if a view is missing or of the wrong type; none of them gets a click listener.
 * unbind nulls those fields and may run only once.
 */
package com.solletra.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletra.chart.ChartView;
import com.facebook.R;

public class TimelineManager_ViewBinding<T extends TimelineManager> implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  protected T target;

  public TimelineManager_ViewBinding(T target, View source) {
    this.target = target;

    target.currentTimeTextView = Utils.findRequiredViewAsType(source, R.id.time, "field 'currentTimeTextView'", TextView.class);
    target.durationTextView = Utils.findRequiredViewAsType(source, R.id.duration, "field 'durationTextView'", TextView.class);
    target.chart = Utils.findRequiredViewAsType(source, R.id.chart_view, "field 'chart'", ChartView.class);
    target.bgImageView = Utils.findRequiredViewAsType(source, R.id.bg_image_view, "field 'bgImageView'", ImageView.class);
    target.previewImageView = Utils.findRequiredViewAsType(source, R.id.pic_image_view, "field 'previewImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing fields that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the manager from holding on to views from a layout that has been
    // torn down.
    target.currentTimeTextView = null;
    target.durationTextView = null;
    target.chart = null;
    target.bgImageView = null;
    target.previewImageView = null;

    this.target = null;
  }
}
