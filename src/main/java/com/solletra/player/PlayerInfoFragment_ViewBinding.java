/*
 * Connects a PlayerInfoFragment to its inflated layout. The constructor looks up each required
 * view under source, assigns it to the fragment's fields, and attaches debounced click listeners
 * that call openProfile, openProfile2, openContextMenu, onSendMessage and onShare. Each view with
 * a listener is kept in one of this class's view fields so that unbind can remove the listener.
 * unbind nulls every fragment field set here and detaches all five listeners; a second call throws
 * because target is already null.
 */
package com.solletra.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.core.ImageGalleryView;
import com.solletra.messenger.core.R;

public class PlayerInfoFragment_ViewBinding<T extends PlayerInfoFragment> implements Unbinder {
  /**
   * Non-null until unbind; a null here marks bindings already cleared.
   */
  protected T target;

  private View view2131886582;

  private View view2131886312;

  private View view2131886583;

  private View view2131886416;

  private View view2131886417;

  public PlayerInfoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mapParent = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapParent'", ViewGroup.class);
    // title is found with the id from com.facebook.R rather than from the R imported here, so the
    // layout must use that id.
    target.title = Utils.findRequiredViewAsType(source, com.facebook.R.id.title, "field 'title'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
    target.repeatGallery = Utils.findRequiredViewAsType(source, R.id.repeat_gallery, "field 'repeatGallery'", ImageGalleryView.class);
    target.liveGallery = Utils.findRequiredViewAsType(source, R.id.live_gallery, "field 'liveGallery'", ImageGalleryView.class);
    // The avatar is fetched untyped once, because the same view fills avatar and receives the
    // openProfile listener.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'openProfile'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
    view2131886582 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openProfile();
      }
    });
    // The username view both fills username and triggers openProfile2, which leads to the same
    // profile screen.
    view = Utils.findRequiredView(source, R.id.username, "field 'username' and method 'openProfile2'");
    target.username = Utils.castView(view, R.id.username, "field 'username'", TextView.class);
    view2131886312 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openProfile2();
      }
    });
    target.channel = Utils.findRequiredViewAsType(source, R.id.channel, "field 'channel'", TextView.class);
    target.tags = Utils.findRequiredViewAsType(source, R.id.tags, "field 'tags'", TextView.class);
    target.related = Utils.findRequiredViewAsType(source, R.id.related, "field 'related'", RecyclerView.class);
    target.likedView = Utils.findRequiredViewAsType(source, R.id.liked_amount, "field 'likedView'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    target.likeImage = Utils.findRequiredViewAsType(source, R.id.like, "field 'likeImage'", ImageButton.class);
    target.videoInfoLayout = Utils.findRequiredViewAsType(source, R.id.video_info_layout, "field 'videoInfoLayout'", RelativeLayout.class);
    // The more button has no field on the fragment; its listener passes the clicked view, on which
    // openContextMenu registers and shows the menu.
    view = Utils.findRequiredView(source, R.id.more, "method 'openContextMenu'");
    view2131886583 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openContextMenu(p0);
      }
    });
    // send_message and share are bound only to methods, so only this class keeps references to
    // them.
    view = Utils.findRequiredView(source, R.id.send_message, "method 'onSendMessage'");
    view2131886416 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'onShare'");
    view2131886417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Fails fast when unbind is called twice, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapParent = null;
    target.title = null;
    target.location = null;
    target.repeatGallery = null;
    target.liveGallery = null;
    target.avatar = null;
    target.username = null;
    target.channel = null;
    target.tags = null;
    target.related = null;
    target.likedView = null;
    target.amount = null;
    target.likeImage = null;
    target.videoInfoLayout = null;

    // Removing the listeners drops the references they capture to the fragment through target.
    view2131886582.setOnClickListener(null);
    view2131886582 = null;
    view2131886312.setOnClickListener(null);
    view2131886312 = null;
    view2131886583.setOnClickListener(null);
    view2131886583 = null;
    view2131886416.setOnClickListener(null);
    view2131886416 = null;
    view2131886417.setOnClickListener(null);
    view2131886417 = null;
  }
}
