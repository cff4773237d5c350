/*
 * Shows the screen after a successful registration and asks the host activity to page forward when
 * R.id.customize is clicked. The activity is cast to PagingListener in onAttach, so a host that
 * does not implement it fails there with ClassCastException.
 */
package com.solletra.registration;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.PagingListener;
import com.solletra.R;

public class RegistrationSuccessFragment extends Fragment {

  private PagingListener pagingListener;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    pagingListener = (PagingListener) getActivity();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_registration_success, container, false);
    // The bind call attaches the customize click listener to the inflated view before it is
    // returned.
    ButterKnife.bind(this, view);
    return view;
  }

  /**
   * Bound to R.id.customize by the binding class. It moves on to the page that customises the new
   * profile.
   */
  @OnClick(R.id.customize) public void customize() {
    pagingListener.next();
  }
}
