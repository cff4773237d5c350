/*
 * Connects a ContactActivity to its views. The constructor looks up the RecyclerView and the skip
 * button in the source view and routes skip clicks to onSkip, and unbind undoes both. The binding
 * holds the target only until the first unbind.
 */
package com.solletra.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.R;

public class ContactActivity_ViewBinding<T extends ContactActivity> implements Unbinder {
  protected T target;

  private View view2131886357;

  public ContactActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails if the view is absent, and the message names the field it was meant for.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.skip, "method 'onSkip'");
    view2131886357 = view;
    // Butter Knife's debouncing listener drops rapid repeat clicks before they reach onSkip.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkip(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind lands here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    view2131886357.setOnClickListener(null);
    view2131886357 = null;

    this.target = null;
  }
}
