/*
 * Signs the user in, either by email and password through a Retrofit call or through one of four
 * social login helpers, and opens the home screen on success. onCreate builds the helpers and lets
 * each restore its state from savedInstanceState. Activity results go only to the helpers that
 * report themselves active. onSaveInstanceState lets each helper store its state. The email path
 * and the social buttons both end in onSuccess, which hands the hash to HomeActivity; onFail only
 * hides the progress view.
 */
package com.solletra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.login.LoginService;
import com.solletra.login.FacebookLoginHelper;
import com.solletra.login.GoogleLoginHelper;
import com.solletra.login.LoginCallback;
import com.solletra.login.TwitterLoginHelper;
import com.solletra.login.VKLoginHelper;
import com.solletra.login.restore.PasswordRestoreActivity;
import com.solletra.registration.RegistrationActivity;
import com.solletra.sync.GoogleIdService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * The sign-in hub: email and password, the four social providers, and the ways to sign up and to
 * restore a password. Opened with AUTHORIZATION false it goes on to sign-up, and Back returns
 * here. A signed-in user lands on the home screen with the hash.
 */
public class MainActivity extends AppCompatActivity implements LoginCallback {

    private EditText emailView;
    private EditText passwordView;
    private TextView errorView;
    private View progressView;

    /**
     * Created in onCreate and used by the button listeners, onActivityResult and
     * onSaveInstanceState, so they are non-null once onCreate has run.
     */
    private FacebookLoginHelper facebookLoginHelper;
    private GoogleLoginHelper googleLoginHelper;
    private VKLoginHelper vkLoginHelper;
    private TwitterLoginHelper twitterLoginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        emailView = (EditText) findViewById(R.id.email);
        passwordView = (EditText) findViewById(R.id.password);
        errorView = (TextView) findViewById(R.id.login_error);
        progressView = findViewById(R.id.login_progress);

        googleLoginHelper = new GoogleLoginHelper(this);
        // Only the Google helper gets init, and it runs before check, which reads
        // savedInstanceState (null on a first launch).
        googleLoginHelper.init(this);
        googleLoginHelper.check(savedInstanceState);
        facebookLoginHelper = new FacebookLoginHelper(this);
        facebookLoginHelper.check(savedInstanceState);
        vkLoginHelper = new VKLoginHelper(this, this);
        vkLoginHelper.check(savedInstanceState);
        twitterLoginHelper = new TwitterLoginHelper(this);
        twitterLoginHelper.check(savedInstanceState);

        findViewById(R.id.email_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RegistrationActivity.class));
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PasswordRestoreActivity.class));
            }
        });
        findViewById(R.id.fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress shows before the provider flow starts. onFail or showError hides it
                // again; on success the activity finishes instead.
                showProgress(true);
                facebookLoginHelper.login(MainActivity.this);
            }
        });
        findViewById(R.id.gl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(true);
                googleLoginHelper.login(MainActivity.this);
            }
        });
        findViewById(R.id.vk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(true);
                vkLoginHelper.login(MainActivity.this);
            }
        });
        findViewById(R.id.tw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(true);
                twitterLoginHelper.login(MainActivity.this);
            }
        });

        // The null check opens sign-up only on a first launch, not when the activity is recreated.
        // The extra defaults to true, so an intent without it stays on this screen.
        if (savedInstanceState == null && !getIntent().getBooleanExtra("AUTHORIZATION", true)) {
            startActivity(new Intent(this, RegistrationActivity.class));
        }
    }

    private void signIn() {
        // Hides the error from any earlier attempt before the new request runs.
        errorView.setVisibility(View.GONE);
        showProgress(true);
        LoginService loginService = ServiceBuilder.build(LoginService.class);
        loginService.loginByEmail(emailView.getText().toString(), passwordView.getText().toString())
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        User user = response.body();
                        // Retrofit gives a null body for a non-2xx reply. That case, and a user
                        // that validate rejects, both fall through to the error branch.
                        if (user != null && new UserData(MainActivity.this).validate(MainActivity.this, user)) {
                            MainActivity.this.onSuccess(user.getHash());
                        } else {
                            // Uses the server's error text when the body carries one. For example,
                            // a null body or a user with a null error shows R.string.login_failed.
                            showError(user != null && user.getError() != null ? user.getError() : getString(R.string.login_failed));
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        // Network and parse failures end here and get the same generic message as
                        // a rejected login.
                        Timber.e(t);
                        showError(getString(R.string.login_failed));
                    }
                });
    }

    private void showError(String message) {
        showProgress(false);
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSuccess(String hash) {
        // Starts GoogleIdService only after a successful sign-in, for both the email and the
        // social paths.
        startService(new Intent(this, GoogleIdService.class));
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("hash", hash);
        startActivity(intent);
        // Finishing removes the sign-in screen from the back stack, so Back on the home screen
        // does not return here.
        finish();
    }

    @Override
    public void onFail() {
        // Only clears the spinner. No message is shown, unlike the email path's showError.
        showProgress(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each active helper gets the result with its request code, so more than one may see the
        // same result if several are active.
        if (facebookLoginHelper.isActive()) {
            facebookLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (vkLoginHelper.isActive()) {
            vkLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (googleLoginHelper.isActive()) {
            googleLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (twitterLoginHelper.isActive()) {
            twitterLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Helper state goes into outState before super saves the rest of the activity's state.
        googleLoginHelper.save(outState);
        facebookLoginHelper.save(outState);
        vkLoginHelper.save(outState);
        twitterLoginHelper.save(outState);
        super.onSaveInstanceState(outState);
    }
}
