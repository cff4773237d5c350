/*
 * Connects ProfileViewDialog's view fields to an inflated layout and routes clicks on six of those
 * views to the dialog's handler methods. The constructor looks up each view by id, failing with a
 * message that names the field when a view is missing or of the wrong type, and keeps a reference
 * to every clickable view. unbind uses those references to detach the listeners, clears the
 * dialog's fields and may run only once.
 */
package com.solletra.player;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileViewDialog_ViewBinding<T extends ProfileViewDialog> implements Unbinder {
  /**
   * The dialog being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Each of the six view fields below holds one clickable view so unbind can remove the listener
   * set on it.
   */
  private View view2131886273;

  private View view2131886619;

  private View view2131886312;

  private View view2131886608;

  private View view2131886610;

  private View view2131886609;

  public ProfileViewDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing; the description names both the field and the
    // click method for that error message.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatarView' and method 'openProfileFromAvatar'");
    target.avatarView = Utils.castView(view, R.id.avatar, "field 'avatarView'", ImageView.class);
    view2131886273 = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling the dialog's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openProfileFromAvatar();
      }
    });
    view = Utils.findRequiredView(source, R.id.wallpaper, "field 'wallpaperView' and method 'openProfileFromWallpaper'");
    target.wallpaperView = Utils.castView(view, R.id.wallpaper, "field 'wallpaperView'", ImageView.class);
    view2131886619 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openProfileFromWallpaper();
      }
    });
    view = Utils.findRequiredView(source, R.id.username, "field 'usernameView' and method 'openProfileFromUsername'");
    target.usernameView = Utils.castView(view, R.id.username, "field 'usernameView'", TextView.class);
    view2131886312 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openProfileFromUsername();
      }
    });
    // The about text has no click handler, so it is looked up and cast in one step and no
    // reference to it is kept.
    target.aboutView = Utils.findRequiredViewAsType(source, R.id.about, "field 'aboutView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.follow, "field 'followButton' and method 'follow'");
    target.followButton = Utils.castView(view, R.id.follow, "field 'followButton'", Button.class);
    view2131886608 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.follow();
      }
    });
    view = Utils.findRequiredView(source, R.id.following, "field 'followingButton' and method 'unfollow'");
    target.followingButton = Utils.castView(view, R.id.following, "field 'followingButton'", Button.class);
    view2131886610 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.unfollow();
      }
    });
    view = Utils.findRequiredView(source, R.id.send, "field 'sendButton' and method 'send'");
    target.sendButton = Utils.castView(view, R.id.send, "field 'sendButton'", Button.class);
    view2131886609 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails at once instead of working on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the dialog from holding on to views once its layout is gone.
    target.avatarView = null;
    target.wallpaperView = null;
    target.usernameView = null;
    target.aboutView = null;
    target.sendButton = null;
    target.followingButton = null;
    target.followButton = null;

    // Each listener captures target, so it is removed before the reference is dropped; otherwise
    // the views would keep the dialog reachable.
    view2131886273.setOnClickListener(null);
    view2131886273 = null;
    view2131886619.setOnClickListener(null);
    view2131886619 = null;
    view2131886312.setOnClickListener(null);
    view2131886312 = null;
    view2131886608.setOnClickListener(null);
    view2131886608 = null;
    view2131886610.setOnClickListener(null);
    view2131886610 = null;
    view2131886609.setOnClickListener(null);
    view2131886609 = null;

    // Marks the binding as cleared for the check at the top.
    this.target = null;
  }
}
