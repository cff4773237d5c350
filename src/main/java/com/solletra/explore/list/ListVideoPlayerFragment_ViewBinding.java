/*
 * Connects the fragment's annotated fields to views found by ID in the inflated layout, and routes
 * clicks on the overlay to replay() and on the mute button to mute(). The constructor must run
 * before the fragment touches any of these fields. unbind() reverses it by nulling the fields,
 * detaching both click listeners and dropping the target, and a second unbind() throws.
 */
package com.solletra.explore.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.R;

public class ListVideoPlayerFragment_ViewBinding<T extends ListVideoPlayerFragment> implements Unbinder {
  protected T target;

  /**
   * The two clickable views are kept so that unbind() can remove their listeners.
   */
  private View view2131886460;

  private View view2131886459;

  public ListVideoPlayerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup throws if the ID is absent or the view has another type, so a layout
    // mismatch fails at bind time rather than later.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.likeCountView = Utils.findRequiredViewAsType(source, R.id.likeCountView, "field 'likeCountView'", TextView.class);
    target.viewCountView = Utils.findRequiredViewAsType(source, R.id.viewCountView, "field 'viewCountView'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.overlay, "field 'overlay' and method 'replay'");
    target.overlay = Utils.castView(view, R.id.overlay, "field 'overlay'", ViewGroup.class);
    view2131886460 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // first, so a quick double tap calls replay() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.replay();
      }
    });
    view = Utils.findRequiredView(source, R.id.mute, "field 'mute' and method 'mute'");
    target.mute = Utils.castView(view, R.id.mute, "field 'mute'", ImageButton.class);
    view2131886459 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mute();
      }
    });
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;
    target.likeCountView = null;
    target.viewCountView = null;
    target.content = null;
    target.overlay = null;
    target.mute = null;
    target.titleView = null;
    target.progressBar = null;

    view2131886460.setOnClickListener(null);
    view2131886460 = null;
    view2131886459.setOnClickListener(null);
    view2131886459 = null;

    this.target = null;
  }
}
