/*
 * Assigns GoProSettingsFragment's header, description and accept button from the layout and routes
 * taps on the button to ask. The listener is a DebouncingOnClickListener, which drops clicks that
 * come in quick succession. acceptView is kept so unbind can remove the listener again.
 */
package com.solletra.settings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.R;

public class GoProSettingsFragment_ViewBinding<T extends GoProSettingsFragment> implements Unbinder {
  protected T target;

  private View acceptView;

  public GoProSettingsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.header_text_view, "field 'headerTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description_text_view, "field 'descriptionTextView'", TextView.class);
    // One required lookup serves both the acceptButton field and the click method; castView then
    // checks that it is a Button.
    View view = Utils.findRequiredView(source, R.id.accept_button, "field 'acceptButton' and method 'ask'");
    target.acceptButton = Utils.castView(view, R.id.accept_button, "field 'acceptButton'", Button.class);
    acceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ask();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) return;
    target.headerTextView = null;
    target.descriptionTextView = null;
    target.acceptButton = null;
    // The listener refers to target, so it is removed before the references are dropped.
    acceptView.setOnClickListener(null);
    acceptView = null;
    target = null;
  }
}
