/*
 * Connects the upload dialog's image, video and cancel buttons to its onImage, onVideo and
 * onCancel methods. Each button must exist in the layout, or binding fails and the message names
 * the method it was meant for. unbind removes all three listeners and drops the view references,
 * and it throws if called twice.
 */
package com.solletra.messenger.core.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class ChatUploadDialogFragment_ViewBinding implements Unbinder {
  private ChatUploadDialogFragment target;

  private View imageView;

  private View videoView;

  private View cancelView;

  @UiThread
  public ChatUploadDialogFragment_ViewBinding(final ChatUploadDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.image, "method 'onImage'");
    imageView = view;
    // Debounced, so a fast double tap starts only one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.video, "method 'onVideo'");
    videoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideo();
      }
    });
    // Cancel is wired like the other two buttons and goes to the dialog's onCancel.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatUploadDialogFragment target = this.target;
    // target is null after the first unbind, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    imageView.setOnClickListener(null);
    imageView = null;
    videoView.setOnClickListener(null);
    videoView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
