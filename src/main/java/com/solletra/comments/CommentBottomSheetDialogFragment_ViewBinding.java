/*
 * Wires the comment options layout to its fragment. Each of four buttons is found by id, two of
 * them are stored in the fragment's fields, and each one gets a debouncing click listener that
 * calls the matching handler. The views are kept here so that unbind can clear their listeners and
 * references.
 */
package com.solletra.comments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CommentBottomSheetDialogFragment_ViewBinding<T extends CommentBottomSheetDialogFragment> implements Unbinder {
  protected T target;

  private View voiceButtonView;
  private View viewProfileButtonView;
  private View cancelButtonView;
  private View blockButtonView;

  public CommentBottomSheetDialogFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the layout lacks this id, so the layout
    // and the fragment must stay in step.
    view = Utils.findRequiredView(source, R.id.voicePermission, "field 'voiceButton' and method 'toggleVoicePermission'");
    target.voiceButton = Utils.castView(view, R.id.voicePermission, "field 'voiceButton'", Button.class);
    voiceButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleVoicePermission();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewProfile, "field 'viewProfileButton' and method 'onViewProfile'");
    target.viewProfileButton = Utils.castView(view, R.id.viewProfile, "field 'viewProfileButton'", Button.class);
    viewProfileButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewProfile();
      }
    });
    // The block and cancel buttons have no field on the fragment; only their listeners are bound.
    view = Utils.findRequiredView(source, R.id.block, "method 'onBlock'");
    blockButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlock();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancel'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, since the first one sets target to null at its end.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    voiceButtonView.setOnClickListener(null);
    voiceButtonView = null;

    viewProfileButtonView.setOnClickListener(null);
    viewProfileButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    blockButtonView.setOnClickListener(null);
    blockButtonView = null;

    this.target = null;
  }
}
