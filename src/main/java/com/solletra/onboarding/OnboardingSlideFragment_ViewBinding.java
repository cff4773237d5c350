/*
 * Fills and clears the slide fragment's three view fields for ButterKnife. The constructor looks
 * each view up in the inflated layout, and unbind nulls them so the fragment keeps no view
 * references afterwards.
 */
package com.solletra.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.R;

public class OnboardingSlideFragment_ViewBinding<T extends OnboardingSlideFragment> implements Unbinder {
  protected T target;

  public OnboardingSlideFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the view is absent or not of the stated type, so a mismatched layout
    // fails on binding.
    target.slideImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'slideImage'", ImageView.class);
    target.slideHeaderText = Utils.findRequiredViewAsType(source, 2131886554, "field 'slideHeaderText'", TextView.class);
    target.slideDescriptionText = Utils.findRequiredViewAsType(source, 2131886555, "field 'slideDescriptionText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slideImage = null;
    target.slideHeaderText = null;
    target.slideDescriptionText = null;
  }
}
