/*
 * Wires four buttons of FacebookPrivacyDialogFragment to its methods: viewing the profile,
 * toggling voice permission, blocking and cancelling. Each button is found by id and must exist.
 * Its clicks pass through a DebouncingOnClickListener before calling the target. The found views
 * are kept in fields so that unbind can detach each listener and drop the references. A second
 * unbind throws IllegalStateException.
 */
package com.solletra.live.share;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FacebookPrivacyDialogFragment_ViewBinding<T extends FacebookPrivacyDialogFragment> implements Unbinder {
  protected T target;

  private View view2131886403;

  private View view2131886402;

  private View view2131886401;

  private View view2131886308;

  public FacebookPrivacyDialogFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.privacy_button_go_profile, "method 'onViewProfile'");
    view2131886403 = view;
    // The debouncing listener suppresses rapid repeated taps, so one burst of clicks does not call
    // the target method several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_button_permit_speaking, "method 'toggleVoicePermission'");
    view2131886402 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleVoicePermission();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_dialog_block, "method 'onBlock'");
    view2131886401 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlock();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_button_cancel, "method 'onCancel'");
    view2131886308 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    // Each stored view has its listener cleared before its reference is dropped, so after unbind
    // the buttons no longer call into the fragment.
    view2131886403.setOnClickListener(null);
    view2131886403 = null;
    view2131886402.setOnClickListener(null);
    view2131886402 = null;
    view2131886401.setOnClickListener(null);
    view2131886401 = null;
    view2131886308.setOnClickListener(null);
    view2131886308 = null;

    this.target = null;
  }
}
