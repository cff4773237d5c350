/*
 * Binds VideoEditActivity's views by id from source into its package-visible fields, and hooks the
 * save and close views to save and close through debouncing click listeners. The save view is both
 * a field and a click target, so it is looked up once and then cast to ImageButton. unbind nulls
 * every field, detaches both listeners and clears target; a second call throws.
 */
package com.solletra.media;

import android.support.annotation.CallSuper;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.R;
import com.cunoraz.tagview.TagView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class VideoEditActivity_ViewBinding<T extends VideoEditActivity> implements Unbinder {
  protected T target;

  private View view2131886311;

  private View view2131886310;

  public VideoEditActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    // scroll and title are looked up through the R classes of com.solletra.core and com.facebook.
    // The ids must still exist in the inflated layout, or the required lookup throws.
    target.scrollView = Utils.findRequiredViewAsType(source, com.solletra.core.R.id.scroll, "field 'scrollView'", NestedScrollView.class);
    target.title = Utils.findRequiredViewAsType(source, com.facebook.R.id.title, "field 'title'", EditText.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'username'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
    target.tagView = Utils.findRequiredViewAsType(source, R.id.tagView, "field 'tagView'", TagView.class);
    target.videoTime = Utils.findRequiredViewAsType(source, R.id.video_time, "field 'videoTime'", TextView.class);
    target.tagEdit = Utils.findRequiredViewAsType(source, R.id.edit_tag_view, "field 'tagEdit'", AutoCompleteTextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", MaterialProgressBar.class);
    // The description names both uses so a missing view reports the field and the method; castView
    // throws if the found view is not an ImageButton.
    view = Utils.findRequiredView(source, R.id.save, "field 'saveButton' and method 'save'");
    target.saveButton = Utils.castView(view, R.id.save, "field 'saveButton'", ImageButton.class);
    // Kept apart from target.saveButton so unbind can still reach the view to remove its listener
    // after that field is nulled.
    view2131886311 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    target.channelView = Utils.findRequiredViewAsType(source, R.id.channel_name, "field 'channelView'", TextView.class);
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
    // Because target is nulled last, a second unbind stops here with IllegalStateException rather
    // than failing on the already cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.preview = null;
    target.avatar = null;
    target.scrollView = null;
    target.title = null;
    target.username = null;
    target.location = null;
    target.tagView = null;
    target.videoTime = null;
    target.tagEdit = null;
    target.progressBar = null;
    target.saveButton = null;
    target.channelView = null;

    // Removing the listeners stops the views from holding the anonymous listeners that captured
    // target.
    view2131886311.setOnClickListener(null);
    view2131886311 = null;
    view2131886310.setOnClickListener(null);
    view2131886310 = null;

    this.target = null;
  }
}
