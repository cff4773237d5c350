/*
 * Shows the restore-success page; its button finishes the host activity, which closes the activity
 * as a whole rather than only this fragment.
 */
package com.solletra.login.restore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.R;

public class RestorePasswordSuccessFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_restore_password_success, container, false);
    ButterKnife.bind(this, view);

    return view;
  }

  @OnClick(R.id.button)
  public void goToLogin(View view) {
    getActivity().finish();
  }
}
