/*
 * Wires ShareWithActivity's send and back views: send is stored in sendButton and calls onSend,
 * while back only calls onBack. Both clicks go through ButterKnife's DebouncingOnClickListener,
 * which ignores further clicks until it re-enables on the next main-thread pass, so a fast double
 * tap does not send twice.
 */
package com.solletra.share;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class ShareWithActivity_ViewBinding<T extends ShareWithActivity> implements Unbinder {
  protected T target;

  private View sendButtonView;
  private View backButtonView;

  public ShareWithActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.send, "field 'sendButton' and method 'onSend'");
    target.sendButton = Utils.castView(view, R.id.send, "field 'sendButton'", ImageButton.class);
    // The views are kept so that unbind can remove their click listeners.
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onBack'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sendButton = null;

    // The listeners are removed so the views no longer call into the unbound activity.
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
