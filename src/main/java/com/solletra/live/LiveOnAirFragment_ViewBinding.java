/*
 * Connects the views of a LiveOnAirFragment to its fields and click handlers, starting from a
 * given root view, and undoes that wiring in unbind. The constructor looks up each view by id and
 * assigns it to the target's field. If a required view is missing or has the wrong type,
 * ButterKnife's Utils throws. For six of the views it also attaches a DebouncingOnClickListener
 * that forwards to a method on the target. Each clickable view is kept in a private field so
 * unbind can later detach its listener. Calling unbind a second time on the same instance throws.
 */
package com.solletra.live;

import android.support.v7.widget.RecyclerView;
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

public class LiveOnAirFragment_ViewBinding<T extends LiveOnAirFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled in. unbind sets it to null, and that null is how a
   * repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can clear this view's click listener. The same holds for the other five
   * view fields below.
   */
  private View view2131886501;

  private View view2131886463;

  private View view2131886486;

  private View view2131886487;

  private View view2131886488;

  private View view2131886503;

  /**
   * source must contain every id looked up here. If one view is missing or has the wrong type, the
   * constructor throws, and any fields after it are left unset.
   */
  public LiveOnAirFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.viewer1 = Utils.findRequiredViewAsType(source, R.id.viewer_1, "field 'viewer1'", ImageView.class);
    target.viewer2 = Utils.findRequiredViewAsType(source, R.id.viewer_2, "field 'viewer2'", ImageView.class);
    target.viewer3 = Utils.findRequiredViewAsType(source, R.id.viewer_3, "field 'viewer3'", ImageView.class);
    target.viewCount = Utils.findRequiredViewAsType(source, R.id.viewCount, "field 'viewCount'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.heartsCount = Utils.findRequiredViewAsType(source, R.id.heartsCount, "field 'heartsCount'", TextView.class);
    target.elapsedTime = Utils.findRequiredViewAsType(source, R.id.elapsedTime, "field 'elapsedTime'", TextView.class);
    target.listComments = Utils.findRequiredViewAsType(source, R.id.listComments, "field 'listComments'", RecyclerView.class);
    target.guestUsername = Utils.findRequiredViewAsType(source, R.id.guestUsername, "field 'guestUsername'", TextView.class);
    target.audioToolbar = Utils.findRequiredViewAsType(source, R.id.audioToolbar, "field 'audioToolbar'", ViewGroup.class);
    target.voiceMessageUsername = Utils.findRequiredViewAsType(source, R.id.voiceMessageUsername, "field 'voiceMessageUsername'", TextView.class);
    // invite is both a field and a click target. It is found once as a plain View, then cast for
    // the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.invite, "field 'invite' and method 'onInviteUser'");
    target.invite = Utils.castView(view, R.id.invite, "field 'invite'", ImageButton.class);
    view2131886501 = view;
    // A DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap does not
    // run onInviteUser twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_switch, "field 'cameraSwitch' and method 'switchCamera'");
    target.cameraSwitch = Utils.castView(view, R.id.camera_switch, "field 'cameraSwitch'", ImageButton.class);
    view2131886463 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onShare'");
    target.share = Utils.castView(view, R.id.share, "field 'share'", ImageButton.class);
    view2131886486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.stopLive, "field 'stopLive' and method 'onStopStreaming'");
    target.stopLive = Utils.castView(view, R.id.stopLive, "field 'stopLive'", ImageButton.class);
    view2131886487 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStopStreaming();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggleChat, "field 'toggleChat' and method 'onChatToggle'");
    target.toggleChat = Utils.castView(view, R.id.toggleChat, "field 'toggleChat'", ImageButton.class);
    view2131886488 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other handlers, onChatToggle is given the clicked view.
        target.onChatToggle(p0);
      }
    });
    target.guest = Utils.findRequiredViewAsType(source, R.id.guest, "field 'guest'", RelativeLayout.class);
    target.connecting = Utils.findRequiredViewAsType(source, R.id.connecting, "field 'connecting'", ViewGroup.class);
    target.guestStatus = Utils.findRequiredViewAsType(source, R.id.guestStatus, "field 'guestStatus'", TextView.class);
    target.guestProgressBar = Utils.findRequiredViewAsType(source, R.id.guestProgressBar, "field 'guestProgressBar'", ProgressBar.class);
    target.aecImage = Utils.findRequiredViewAsType(source, R.id.aec_image, "field 'aecImage'", ImageView.class);
    target.headset = Utils.findRequiredViewAsType(source, R.id.headset, "field 'headset'", ImageView.class);
    // dropGuest has only a click handler and no field, so the view is neither cast nor assigned to
    // the target.
    view = Utils.findRequiredView(source, R.id.dropGuest, "method 'dropGuest'");
    view2131886503 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dropGuest();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag. It is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewer1 = null;
    target.viewer2 = null;
    target.viewer3 = null;
    target.viewCount = null;
    target.avatar = null;
    target.username = null;
    target.heartsCount = null;
    target.elapsedTime = null;
    target.listComments = null;
    target.guestUsername = null;
    target.audioToolbar = null;
    target.voiceMessageUsername = null;
    target.invite = null;
    target.cameraSwitch = null;
    target.share = null;
    target.stopLive = null;
    target.toggleChat = null;
    target.guest = null;
    target.connecting = null;
    target.guestStatus = null;
    target.guestProgressBar = null;
    target.aecImage = null;
    target.headset = null;

    // Removing the listener also drops its reference to target, which the anonymous listener
    // captured in the constructor.
    view2131886501.setOnClickListener(null);
    view2131886501 = null;
    view2131886463.setOnClickListener(null);
    view2131886463 = null;
    view2131886486.setOnClickListener(null);
    view2131886486 = null;
    view2131886487.setOnClickListener(null);
    view2131886487 = null;
    view2131886488.setOnClickListener(null);
    view2131886488 = null;
    view2131886503.setOnClickListener(null);
    view2131886503 = null;

    // Cleared last, so a second unbind call fails at the check above.
    this.target = null;
  }
}
