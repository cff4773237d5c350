/*
 * Binds the five views of a ReportDialogFragment to its handlers: spam, insult, porn and ad call
 * onReportSpam, onReportAffront, onReportPorn and onReportAd, and cancel calls onCancel. Each view
 * is stored in a field as it is found, so unbind can remove exactly the listeners it set. unbind
 * clears the target last, so it runs only once.
 */
package com.solletra.report;

import android.support.annotation.CallSuper;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.R;

public class ReportDialogFragment_ViewBinding<T extends ReportDialogFragment> implements Unbinder {
  protected T target;

  private View view2131886625;

  private View view2131886626;

  private View view2131886627;

  private View view2131886628;

  private View view2131886308;

  public ReportDialogFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Lookups run in this order; if one view is missing, findRequiredView throws and the views
    // found before it keep their listeners.
    view = Utils.findRequiredView(source, R.id.spam, "method 'onReportSpam'");
    view2131886625 = view;
    // Each listener captures the final target parameter, so clicks reach the fragment without
    // reading this.target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportSpam();
      }
    });
    view = Utils.findRequiredView(source, R.id.insult, "method 'onReportAffront'");
    view2131886626 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportAffront();
      }
    });
    view = Utils.findRequiredView(source, R.id.porn, "method 'onReportPorn'");
    view2131886627 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportPorn();
      }
    });
    view = Utils.findRequiredView(source, R.id.ad, "method 'onReportAd'");
    view2131886628 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportAd();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancel'");
    view2131886308 = view;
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
    T target = this.target;
    // this.target is the only marker of a live binding; null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131886625.setOnClickListener(null);
    view2131886625 = null;
    view2131886626.setOnClickListener(null);
    view2131886626 = null;
    view2131886627.setOnClickListener(null);
    view2131886627 = null;
    view2131886628.setOnClickListener(null);
    view2131886628 = null;
    view2131886308.setOnClickListener(null);
    view2131886308 = null;

    this.target = null;
  }
}
