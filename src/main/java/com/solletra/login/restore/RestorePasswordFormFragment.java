/*
 * Shows the restore-password form and, on a button click, sends the typed email to
 * LoginService.restore while a progress dialog is up. The asynchronous reply either advances the
 * host through PagingListener.next or puts an error on the email field. A five-second timer
 * dismisses the dialog whatever the reply. ButterKnife.bind in onCreateView must run before any
 * click so that emailEditText is set.
 */
package com.solletra.login.restore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.PagingListener;
import com.solletra.R;
import com.solletra.core.Error;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.login.LoginService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class RestorePasswordFormFragment extends Fragment {

  private PagingListener listener;
  private View view;

  @BindView(R.id.email_edit_text)
  EditText emailEditText;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity is cast to PagingListener, so attaching to an activity that does not
    // implement it throws ClassCastException.
    this.listener = (PagingListener) getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_restore_password_form, container, false);
    ButterKnife.bind(this, view);

    return view;
  }

  @OnClick(R.id.button)
  public void restorePassword(View view) {
    dialog = ProgressDialog.show(getActivity(), "", "Validating...", true);
    LoginService loginService = ServiceBuilder.build(LoginService.class);
    Call<Error> userCall = loginService.restore(emailEditText.getText().toString());

    userCall.enqueue(new Callback<Error>() {
      @Override
      public void onResponse(Call<Error> call, Response<Error> response) {
        dialog.dismiss();
        // Three outcomes: a body whose isOk is true moves to the next page; an error code of
        // NO_SUCH_MAIL gets a specific message; a missing body or any other code gets the generic
        // message.
        if (response.body() != null && response.body().isOk()) {
          listener.next();
        } else if (response.body() != null && response.body().getError().equals("NO_SUCH_MAIL")) {
          emailEditText.setError("Email not registered in our system");
        } else {
          emailEditText.setError("Check your email");
        }
      }

      @Override
      public void onFailure(Call<Error> call, Throwable t) {
        // A network failure only logs and closes the dialog, and the email field shows no error.
        Timber.e(t.getMessage(), t);
        dialog.dismiss();
      }
    });

    // Hide the progress dialog after a timeout in any case
    view.postDelayed(new Runnable() {
      // The view posted on here is the clicked button parameter, which shadows the field; after
      // 5000 ms the dialog is dismissed whether or not a callback already dismissed it.
      @Override
      public void run() {
        dialog.dismiss();
      }
    }, 5000);
  }

    /**
     * Shared by restorePassword, both callbacks and the timeout runnable; each click replaces it
     * with a new dialog.
     */
    private ProgressDialog dialog;

}
