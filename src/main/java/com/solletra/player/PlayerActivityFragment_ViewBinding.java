/*
 * Assigns each of the fragment's bound view fields by looking up its id in the inflated layout,
 * failing when a view is missing or of the wrong type. unbind clears all those fields and the
 * target reference.
 */
package com.solletra.player;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PlayerActivityFragment_ViewBinding<T extends PlayerActivityFragment> implements Unbinder {
  protected T target;

  public PlayerActivityFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name is used in the error raised when the lookup fails.
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", RelativeLayout.class);
    target.streamEnded = Utils.findRequiredViewAsType(source, R.id.stream_ended, "field 'streamEnded'", TextView.class);
    target.processingView = Utils.findRequiredViewAsType(source, R.id.processing, "field 'processingView'", ViewGroup.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", MaterialProgressBar.class);
    target.scheduleView = Utils.findRequiredViewAsType(source, R.id.schedule, "field 'scheduleView'", ViewGroup.class);
    target.scheduleTime = Utils.findRequiredViewAsType(source, R.id.schedule_time, "field 'scheduleTime'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pager = null;
    target.content = null;
    target.streamEnded = null;
    target.processingView = null;
    target.progressBar = null;
    target.scheduleView = null;
    target.scheduleTime = null;

    // Dropping the target makes this binding unusable for any further unbind.
    this.target = null;
  }
}
