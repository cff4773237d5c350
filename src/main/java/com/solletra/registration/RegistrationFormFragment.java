/*
 * Registration page with an email form and four social sign-in buttons. Each social button shows
 * the progress view and hands off to its helper. The helpers are made in onCreateView with the
 * saved state, get activity results while active, save into the outgoing state and report back
 * through LoginCallback: success starts GoogleIdService and opens home with the hash, and failure
 * shows the form again. The email form sends a registration request and shows a message for each
 * known error code. For any other code it signs the new account in and moves to the next page
 * through the host activity's PagingListener.
 */
package com.solletra.registration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.HomeActivity;
import com.solletra.PagingListener;
import com.solletra.R;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.login.LoginService;
import com.solletra.login.FacebookLoginHelper;
import com.solletra.login.GoogleLoginHelper;
import com.solletra.login.LoginCallback;
import com.solletra.login.TwitterLoginHelper;
import com.solletra.login.VKLoginHelper;
import com.solletra.sync.GoogleIdService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

public class RegistrationFormFragment extends Fragment implements LoginCallback {

    @BindView(R.id.usernameEditText)
    EditText usernameEditText;
    @BindView(R.id.emailEditText)
    EditText emailEditText;
    @BindView(R.id.passwordEditText)
    EditText passwordEditText;

    @BindView(R.id.login_progress)
    View mProgressView;
    @BindView(R.id.login_form)
    View mLoginFormView;
    private GoogleLoginHelper googleLoginHelper;
    private FacebookLoginHelper facebookLoginHelper;
    private PagingListener pagingListener;
    private VKLoginHelper vkLoginHelper;
    private TwitterLoginHelper twitterLoginHelper;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PagingListener; otherwise this cast throws
        // ClassCastException on attach.
        pagingListener = (PagingListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(2130968762, container, false);
        ButterKnife.bind(this, view);

        googleLoginHelper = new GoogleLoginHelper(this);
        googleLoginHelper.init(getActivity());
        googleLoginHelper.check(savedInstanceState);

        facebookLoginHelper = new FacebookLoginHelper(this);
        facebookLoginHelper.check(savedInstanceState);

        vkLoginHelper = new VKLoginHelper(getActivity(), this);
        vkLoginHelper.check(savedInstanceState);

        twitterLoginHelper = new TwitterLoginHelper(this);
        twitterLoginHelper.check(savedInstanceState);

        return view;
    }

    @OnClick(R.id.gl)
    public void loginWithGoogle() {
        // The progress view stays up until the helper calls onFail, or until onSuccess leaves for
        // home.
        showProgress(true);
        googleLoginHelper.login(getActivity());
    }

    @OnClick(R.id.fb)
    public void loginWithFacebook() {
        showProgress(true);
        facebookLoginHelper.login(getActivity());
    }

    @OnClick(R.id.vk)
    public void loginWithVK() {
        showProgress(true);
        vkLoginHelper.login(getActivity());
    }

    @OnClick(R.id.tw)
    public void loginWithTwitter() {
        showProgress(true);
        twitterLoginHelper.login(getActivity());
    }

    private void showProgress(final boolean show) {
        // Swaps the form and the progress view: each gets its final visibility at once, fades to
        // alpha 0 or 1 over the platform's short animation time, and gets that visibility again
        // when the fade ends.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @OnClick(R.id.register_button)
    public void register() {
        LoginService loginService = ServiceBuilder.build(LoginService.class);
        // The fields are sent as typed, without trimming, and signIn reuses the same email and
        // password.
        String username = usernameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        loginService.register(username, "", email, password, "").enqueue(new RetrofitCallback<com.solletra.core.Error>(com.solletra.core.Error.class) {
            @Override
            protected void onFailure(String error) {
                // A failed request is logged and shown; the form stays as it is.
                Timber.e(error);
                Toast.makeText(getContext(), getString(R.string.error_registration), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.solletra.core.Error result) {
                Timber.i("" + result.getError());
                // -1 means there is no message to show, as in the default case.
                int messageId = -1;
                // Any code not listed counts as success: the new account is signed in and the next
                // page shown. A null code makes the switch throw NullPointerException.
                switch (result.getError()) {
                    case "USER_EXIST":
                        messageId = 2131362416;
                        break;
                    case "EMAIL_EXIST":
                        messageId = 2131362105;
                        break;
                    case "MAIL_SEND_WARN":
                        messageId = 2131362107;
                        break;
                    case "REG_ERROR":
                        messageId = 2131362288;
                        break;
                    case "WRONG_FIELD":
                        messageId = 2131362289;
                        break;
                    default:
                        // messageId stays -1 here, so no toast follows; signIn reports the
                        // outcome.
                        signIn(email, password);
                }
                if (messageId != -1) {
                    Toast.makeText(getContext(), getString(messageId), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A helper gets the result only while its isActive returns true.
        if (facebookLoginHelper != null && facebookLoginHelper.isActive()) {
            facebookLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (vkLoginHelper != null && vkLoginHelper.isActive()) {
            vkLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (googleLoginHelper != null) {
            Timber.e(googleLoginHelper.isActive() ? "Active" : "passive");
        }
        if (googleLoginHelper != null && googleLoginHelper.isActive()) {
            googleLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (twitterLoginHelper != null && twitterLoginHelper.isActive()) {
            twitterLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Assumes onCreateView has run, since the four helpers are only created there.
        googleLoginHelper.save(outState);
        facebookLoginHelper.save(outState);
        vkLoginHelper.save(outState);
        twitterLoginHelper.save(outState);
        super.onSaveInstanceState(outState);
    }

    private void goNext() {
        // pagingListener comes from onAttach.
        this.pagingListener.next();
    }

    /**
     * The new account is signed in and stored, so that the customize page updates it with its
     * hash.
     */
    private void signIn(String email, String password) {
        ServiceBuilder.build(LoginService.class).loginByEmail(email, password).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Retrofit gives a null body for a response that is not successful, and that body
                // goes to the failure branch.
                User user = response.body();
                if (user != null && new UserData(getContext()).validate(getContext(), user)) {
                    // Only a user that UserData.validate accepts moves the flow to the next page.
                    goNext();
                } else {
                    Timber.e("sign-in after registration failed: %s", user);
                    Toast.makeText(getContext(), getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Timber.e(t);
                Toast.makeText(getContext(), getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess(String hash) {
        // Reached through LoginCallback after a social sign-in; GoogleIdService is started before
        // leaving for home.
        Intent googleIdService = new Intent(getContext(), GoogleIdService.class);
        getActivity().startService(googleIdService);
        openHomeActivity(hash);
    }

    @Override
    public void onFail() {
        // Hides the progress view and shows the form again so another method can be tried.
        showProgress(false);
    }

    private void openHomeActivity(String hash) {
        Intent i = new Intent(getContext(), HomeActivity.class);
        // The hash goes to HomeActivity as the "hash" extra, and finishing keeps back navigation
        // from returning here.
        i.putExtra("hash", hash);
        startActivity(i);
        getActivity().finish();
    }
}
