/*
 * Binds the views of a LiveTuneFragment's layout to that fragment's fields and routes their events
 * to its methods. The constructor looks up each view under source by id, casts it and stores it on
 * target. For three switches, a privacy text view and a back view it also keeps the view in a
 * field of its own and attaches a listener that forwards to target. unbind() undoes this: it nulls
 * the target's fields, detaches those listeners and then drops target, so it can succeed only
 * once.
 */
package com.solletra.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LiveTuneFragment_ViewBinding<T extends LiveTuneFragment> implements Unbinder {
  protected T target;

  /**
   * Each of these five view fields holds a view that was given a listener in the constructor, so
   * that unbind() can remove that listener again.
   */
  private View view2131886510;

  private View view2131886517;

  private View view2131886523;

  private View view2131886515;

  private View view2131886272;

  /**
   * Every lookup is required: the description string goes into the exception Butter Knife throws
   * when an id is missing or the view has the wrong type, so the layout under source must contain
   * all these ids.
   */
  public LiveTuneFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The same view object is cast to Switch for the field and to CompoundButton for the listener;
    // both casts hold because Switch extends CompoundButton.
    view = Utils.findRequiredView(source, R.id.facebook_share, "field 'facebookShare' and method 'toggleFacebook'");
    target.facebookShare = Utils.castView(view, R.id.facebook_share, "field 'facebookShare'", Switch.class);
    view2131886510 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Forwards the switch and its new checked state unchanged; the other two switches follow
        // the same pattern with their own toggle methods.
        target.toggleFacebook(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.twitter_share, "field 'twitterShare' and method 'toggleTwitter'");
    target.twitterShare = Utils.castView(view, R.id.twitter_share, "field 'twitterShare'", Switch.class);
    view2131886517 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.toggleTwitter(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.vk_share, "field 'vkShare' and method 'toggleVk'");
    target.vkShare = Utils.castView(view, R.id.vk_share, "field 'vkShare'", Switch.class);
    view2131886523 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.toggleVk(p0, p1);
      }
    });
    target.twitterAvatarView = Utils.findRequiredViewAsType(source, R.id.twitter_avatar, "field 'twitterAvatarView'", ImageView.class);
    target.twitterUsernameView = Utils.findRequiredViewAsType(source, R.id.twitter_username, "field 'twitterUsernameView'", TextView.class);
    target.vkAvatarView = Utils.findRequiredViewAsType(source, R.id.vk_avatar, "field 'vkAvatarView'", ImageView.class);
    target.vkUsernameView = Utils.findRequiredViewAsType(source, R.id.vk_username, "field 'vkUsernameView'", TextView.class);
    target.facebookAvatarView = Utils.findRequiredViewAsType(source, R.id.facebook_avatar, "field 'facebookAvatarView'", ImageView.class);
    target.facebookUsernameView = Utils.findRequiredViewAsType(source, R.id.facebook_username, "field 'facebookUsernameView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.facebook_privacy, "field 'facebookPrivacyView' and method 'changePrivacy'");
    target.facebookPrivacyView = Utils.castView(view, R.id.facebook_privacy, "field 'facebookPrivacyView'", TextView.class);
    view2131886515 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap calls changePrivacy only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePrivacy();
      }
    });
    target.facebookView = Utils.findRequiredViewAsType(source, R.id.facebook_view, "field 'facebookView'", ViewGroup.class);
    target.twitterView = Utils.findRequiredViewAsType(source, R.id.twitter_view, "field 'twitterView'", ViewGroup.class);
    target.vkSettings = Utils.findRequiredViewAsType(source, R.id.vk_view, "field 'vkSettings'", ViewGroup.class);
    // The back view is needed only for its click handler, so no field on target is set for it.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBack'");
    view2131886272 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading into a local before the check means a second unbind() fails here, because the last
    // step of the first call cleared this.target.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.facebookShare = null;
    target.twitterShare = null;
    target.vkShare = null;
    target.twitterAvatarView = null;
    target.twitterUsernameView = null;
    target.vkAvatarView = null;
    target.vkUsernameView = null;
    target.facebookAvatarView = null;
    target.facebookUsernameView = null;
    target.facebookPrivacyView = null;
    target.facebookView = null;
    target.twitterView = null;
    target.vkSettings = null;

    ((CompoundButton) view2131886510).setOnCheckedChangeListener(null);
    view2131886510 = null;
    ((CompoundButton) view2131886517).setOnCheckedChangeListener(null);
    view2131886517 = null;
    ((CompoundButton) view2131886523).setOnCheckedChangeListener(null);
    view2131886523 = null;
    view2131886515.setOnClickListener(null);
    view2131886515 = null;
    view2131886272.setOnClickListener(null);
    view2131886272 = null;

    this.target = null;
  }
}
