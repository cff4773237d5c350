/*
 * Connects the onboarding fragment's views for ButterKnife. The constructor fills pager and
 * tabLayout and routes the signIn and signUp button clicks to the matching fragment methods. It
 * keeps both button views so that unbind can remove their listeners. unbind then clears every
 * reference and may run only once.
 */
package com.solletra.onboarding;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OnboardingActivityFragment_ViewBinding<T extends OnboardingActivityFragment> implements Unbinder {
  protected T target;

  private View view2131886431;

  private View view2131886432;

  public OnboardingActivityFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of the wrong type, throws here rather than leaving the field null.
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.signIn, "method 'signIn'");
    view2131886431 = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled, so a double tap does not start MainActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.signUp, "method 'signUp'");
    view2131886432 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUp();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind call fail the null check above.
    this.target = null;

    target.pager = null;
    target.tabLayout = null;

    // Detaching the listeners drops the anonymous classes' hold on the fragment.
    view2131886431.setOnClickListener(null);
    view2131886431 = null;
    view2131886432.setOnClickListener(null);
    view2131886432 = null;
  }
}
