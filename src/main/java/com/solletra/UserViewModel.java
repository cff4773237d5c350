/*
 * Holds one user for data binding and forwards profile-open taps to the delegate, which must be
 * set first.
 */
package com.solletra;

import android.databinding.ObservableField;

import com.solletra.core.ItemViewModel;
import com.solletra.core.UserInfo;

public class UserViewModel extends ItemViewModel<UserInfo> {

  public Delegate delegate;
  public ObservableField<UserInfo> user = new ObservableField<>(null);

  @Override
  public void setItem(UserInfo item) {
    user.set(item);
    // set alone skips notifying when the same object is set again; this forces bound views to
    // refresh.
    user.notifyChange();
  }

  public void openProfile() {
    delegate.openProfile(user.get());
  }

  public interface Delegate {

    void openProfile(UserInfo user);
  }
}
