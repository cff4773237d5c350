/*
 * Connects a PlayerCommentFragment to its inflated layout. The constructor looks up each required
 * view under source, stores it in the fragment's fields, and attaches listeners that forward
 * clicks, touches and long presses to the fragment's methods. The views that carry listeners are
 * also kept in this class's own view fields so that unbind can detach those listeners later.
 * unbind nulls every fragment field the constructor set and clears those listeners; it can succeed
 * only once, because a second call finds target already null and throws.
 */
package com.solletra.player;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class PlayerCommentFragment_ViewBinding<T extends PlayerCommentFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses a null here to detect a repeated call.
   */
  protected T target;

  private View view2131886307;

  private View view2131886569;

  private View view2131886574;

  private View view2131886565;

  public PlayerCommentFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.commentFormView = Utils.findRequiredViewAsType(source, R.id.comment_form_view, "field 'commentFormView'", RelativeLayout.class);
    target.commentRecyclerView = Utils.findRequiredViewAsType(source, R.id.comment_recycler_view, "field 'commentRecyclerView'", RecyclerView.class);
    // The send view is fetched untyped once and then cast, because the same view both fills
    // sendButton and receives the click listener; the description string names the field and
    // method when the view is missing.
    view = Utils.findRequiredView(source, R.id.send, "field 'sendButton' and method 'sendComment'");
    target.sendButton = Utils.castView(view, R.id.send, "field 'sendButton'", ImageView.class);
    view2131886307 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a fast double tap does not call
    // sendComment twice. The anonymous listener captures target, which is why unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendComment();
      }
    });
    target.commentEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'commentEditText'", EditText.class);
    target.emojiButton = Utils.findRequiredViewAsType(source, R.id.emoji_btn, "field 'emojiButton'", ImageView.class);
    target.limiter = Utils.findRequiredView(source, R.id.limiter, "field 'limiter'");
    view = Utils.findRequiredView(source, R.id.play_button, "field 'playButton' and method 'replay'");
    target.playButton = Utils.castView(view, R.id.play_button, "field 'playButton'", ImageView.class);
    view2131886569 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // replay receives the clicked view p0, unlike sendComment, which takes no argument.
        target.replay(p0);
      }
    });
    target.chatLoadingView = Utils.findRequiredViewAsType(source, R.id.chat_loading_view, "field 'chatLoadingView'", ViewGroup.class);
    // Looked up with the id from com.facebook.R rather than from the R imported here, so the
    // layout must contain a view with that id.
    target.timeTextView = Utils.findRequiredViewAsType(source, com.facebook.R.id.time, "field 'timeTextView'", TextView.class);
    target.timelineLayout = Utils.findRequiredViewAsType(source, R.id.timeline_layout, "field 'timelineLayout'", RelativeLayout.class);
    target.overlayView = Utils.findRequiredViewAsType(source, R.id.overlay_view, "field 'overlayView'", ViewGroup.class);
    target.rewindHintView = Utils.findRequiredViewAsType(source, R.id.rewind_hint, "field 'rewindHintView'", TextView.class);
    target.audioControl = Utils.findRequiredViewAsType(source, R.id.audio_control, "field 'audioControl'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.comment_wrapper, "field 'commentWrapper' and method 'empty'");
    target.commentWrapper = Utils.castView(view, R.id.comment_wrapper, "field 'commentWrapper'", ViewGroup.class);
    view2131886574 = view;
    // The boolean from empty decides whether the touch is consumed; when it returns true, the
    // wrapper's own touch handling does not run for that event.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.empty();
      }
    });
    // The spacer gets no field on the fragment, only two listeners, so it is fetched with
    // findRequiredView and never cast.
    view = Utils.findRequiredView(source, R.id.spacer, "method 'timeline' and method 'rate'");
    view2131886565 = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.timeline();
      }
    });
    // rate sees every raw MotionEvent before the view's own touch handling, which is where
    // long-press detection happens. While rate returns true that handling is skipped, so timeline
    // can fire only for gestures where rate returns false.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.rate(p1);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Reading this.target into a local first lets the guard and the nulling work on one value.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commentFormView = null;
    target.commentRecyclerView = null;
    target.sendButton = null;
    target.commentEditText = null;
    target.emojiButton = null;
    target.limiter = null;
    target.playButton = null;
    target.chatLoadingView = null;
    target.timeTextView = null;
    target.timelineLayout = null;
    target.overlayView = null;
    target.rewindHintView = null;
    target.audioControl = null;
    target.commentWrapper = null;

    // Listeners are removed before the view fields are dropped, so the views no longer hold the
    // listeners that reference the fragment.
    view2131886307.setOnClickListener(null);
    view2131886307 = null;
    view2131886569.setOnClickListener(null);
    view2131886569 = null;
    view2131886574.setOnTouchListener(null);
    view2131886574 = null;
    // The spacer carries two listeners, and both must be cleared.
    view2131886565.setOnLongClickListener(null);
    view2131886565.setOnTouchListener(null);
    view2131886565 = null;
  }
}
