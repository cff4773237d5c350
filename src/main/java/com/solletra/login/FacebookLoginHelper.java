/*
 * Signs a user in with the Facebook SDK and exchanges the access token for an app user through
 * LoginService, reporting the outcome to a LoginCallback. login stores the activity and a fresh
 * CallbackManager, then either reuses a cached token or opens the SDK login with read permissions.
 * The host must pass its activity results to onActivityResult so that the SDK callback fires.
 * doLogin runs the backend call asynchronously and validates the returned user with UserData,
 * while save and check carry the active flag across recreation through a Bundle key.
 */
package com.solletra.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solletra.core.BaseFragment;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.login.LoginService;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class FacebookLoginHelper {

    private LoginCallback callback;

    private Activity activity;

    /**
     * When true, a successful SDK login reports success with a null hash and skips doLogin; only
     * the SDK onSuccess callback reads it.
     */
    private boolean justLogin;

    public FacebookLoginHelper(LoginCallback callback) {
        this.callback = callback;
    }

    private CallbackManager callbackManager;

    /**
     * Set by each login and never cleared here; only check can reset it to false.
     */
    private boolean active;

    public void login(Activity activity) {
        active = true;
        justLogin = false;
        this.activity = activity;
        // A new manager is made per login, so onActivityResult feeds the one registered for the
        // current attempt.
        callbackManager = CallbackManager.Factory.create();

        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        // A cached token skips the login dialog and goes straight to the backend exchange, and
        // justLogin is not read on this path.
        if (currentAccessToken != null) {
            String currentTokenValue = currentAccessToken.getToken();
            doLogin(currentTokenValue);
        } else {
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Timber.d("facebook login success " + loginResult.getAccessToken());
                            // Storing the token makes the next login take the cached-token branch
                            // above.
                            AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                            if (justLogin) {
                                callback.onSuccess(null);
                            } else {
                                doLogin(loginResult.getAccessToken().getToken());
                            }
                        }

                        @Override
                        public void onCancel() {
                            Timber.w("facebook login canceled");
                            callback.onFail();
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Timber.e("facebook login error");
                            exception.printStackTrace();
                            callback.onFail();
                        }
                    });
            // The result arrives later, through onActivityResult and the callback registered
            // above.
            LoginManager.getInstance().logInWithReadPermissions(
                    activity,
                    Arrays.asList("public_profile", "user_likes", "email", "user_birthday", "user_friends")
            );

        }
    }

    private void doLogin(String currentToken) {
        LoginService loginService = ServiceBuilder.build(LoginService.class);
        Call<User> userCall = loginService.loginByFacebook(currentToken);
        userCall.enqueue(new retrofit2.Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                User user = response.body();
                // body() is null for a non-2xx response, so validate is given the user as
                // returned, possibly null, and decides success.
                boolean success = new UserData(activity).validate(activity, user);
                if (success) {
                    callback.onSuccess(user.getHash());
                } else {
                    callback.onFail();
                    Timber.e(response.raw().body().toString());
                    Timber.e("user is null");
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                callback.onFail();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before the first login there is no manager, so results are dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * justLogin is cleared again by the next activity login, so only this login skips the
     * backend exchange.
     */
    public void login(BaseFragment fragment) {
        login(fragment.getActivity());
        justLogin = true;
    }

    public void check(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The presence of the key, not its value, restores active; a bundle without it sets
            // active to false.
            active = savedInstanceState.containsKey("facebook_active");
        }
    }

    /**
     * Writes the key, as true, only while a login is active.
     */
    public void save(Bundle outState) {
        if (active) outState.putBoolean("facebook_active", true);
    }
}
