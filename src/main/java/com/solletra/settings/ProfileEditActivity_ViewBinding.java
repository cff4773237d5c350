/*
 * Binds ProfileEditActivity's eight view fields to views found by id in a given tree, and unbind
 * sets them back to null. Unlike the password screen's binding it attaches no click listeners; the
 * avatar click and menu actions are wired in the activity itself. Every lookup is required, so a
 * layout missing one of these ids fails as soon as binding runs.
 */
package com.solletra.settings;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletra.R;

public class ProfileEditActivity_ViewBinding<T extends ProfileEditActivity> implements Unbinder {
  protected T target;

  public ProfileEditActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.username = Utils.findRequiredViewAsType(source, R.id.editText, "field 'username'", EditText.class);
    target.fullName = Utils.findRequiredViewAsType(source, R.id.signup_username, "field 'fullName'", EditText.class);
    target.about = Utils.findRequiredViewAsType(source, R.id.about, "field 'about'", EditText.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", EditText.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'avatar'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.list_country = Utils.findRequiredViewAsType(source, R.id.list_country, "field 'list_country'", Spinner.class);
    target.avatar_parent = Utils.findRequiredViewAsType(source, R.id.avatar_parent, "field 'avatar_parent'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently clearing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.username = null;
    target.fullName = null;
    target.about = null;
    target.city = null;
    target.avatar = null;
    target.toolbar = null;
    target.list_country = null;
    target.avatar_parent = null;

    this.target = null;
  }
}
