/*
 * Fills ChatFragment's four view fields from a layout root and sends clicks on the upload button
 * to openGallery. Each lookup is required, so a layout missing any of these ids fails at bind time
 * with the field or method name in the message. unbind clears the fields and the listener so the
 * views can be released.
 */
package com.solletra.messenger.core.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  private View uploadView;

  @UiThread
  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    target.messages = Utils.findRequiredViewAsType(source, R.id.messages, "field 'messages'", RecyclerView.class);
    target.chatInput = Utils.findRequiredViewAsType(source, R.id.chat_input_text, "field 'chatInput'", EditText.class);
    target.audioControl = Utils.findRequiredViewAsType(source, R.id.audio_layout, "field 'audioControl'", ViewGroup.class);
    target.floatingDateView = Utils.findRequiredView(source, R.id.floatingDateView, "field 'floatingDateView'");
    View view = Utils.findRequiredView(source, R.id.upload, "method 'openGallery'");
    uploadView = view;
    // A debouncing listener ignores a quick second tap, so one tap opens one dialog or permission
    // request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openGallery();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatFragment target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messages = null;
    target.chatInput = null;
    target.audioControl = null;
    target.floatingDateView = null;

    uploadView.setOnClickListener(null);
    uploadView = null;
  }
}
