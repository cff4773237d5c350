/*
 * Wires RegistrationCustomizeFragment to its views. The constructor looks up avatar,
 * usernameInputField, aboutInputField and done under source and assigns the first three to fields.
 * It makes a click on avatar call selectAvatar and a click on done call save. unbind clears the
 * fields and both listeners, and throws if called a second time.
 */
package com.solletra.registration;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.R;

public class RegistrationCustomizeFragment_ViewBinding<T extends RegistrationCustomizeFragment> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the avatar's click listener.
   */
  private View view2131886273;

  /**
   * Held only so unbind can remove the done button's click listener.
   */
  private View view2131886311;

  public RegistrationCustomizeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'selectAvatar'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
    view2131886273 = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap runs selectAvatar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAvatar();
      }
    });
    target.usernameField = Utils.findRequiredViewAsType(source, R.id.usernameInputField, "field 'usernameField'", TextView.class);
    target.aboutField = Utils.findRequiredViewAsType(source, R.id.aboutInputField, "field 'aboutField'", TextView.class);
    view = Utils.findRequiredView(source, R.id.done, "method 'save'");
    view2131886311 = view;
    // The same debouncing keeps a double tap on done from running save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.usernameField = null;
    target.aboutField = null;

    view2131886273.setOnClickListener(null);
    view2131886273 = null;
    view2131886311.setOnClickListener(null);
    view2131886311 = null;

    this.target = null;
  }
}
