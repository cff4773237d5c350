/*
 * Signs a user in with Google Sign-In and exchanges the returned ID token for an app user through
 * LoginService, reporting to a LoginCallback. init must run first to build the GoogleApiClient,
 * and it only does so when Play Services is available; connect and stop then manage that client's
 * connection. login starts the sign-in activity, and the host forwards its result to
 * onActivityResult, which unpacks it and calls doLogin with the ID token. save and check keep the
 * active flag in a Bundle across recreation.
 */
package com.solletra.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.login.LoginService;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class GoogleLoginHelper implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Null until init runs with Play Services available; login, connect and stop all check for
     * that.
     */
    private GoogleApiClient mGoogleApiClient;
    private LoginCallback callback;

    private Activity activity;

    private boolean active;

    public boolean isActive() {
        return active;
    }

    public GoogleLoginHelper(LoginCallback callback) {
        this.callback = callback;
    }

    public void init(Activity activity) {

        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int isPlayServicesAvailable = gApi.isGooglePlayServicesAvailable(activity);
        if (isPlayServicesAvailable == ConnectionResult.SUCCESS) {
            // Requests the email and an ID token for the server client id held in a string
            // resource; that ID token is what doLogin sends.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(activity.getString(2131362326))
                    .build();
            // The client is built only once, so later init calls keep the existing one.
            // enableAutoManage needs the activity to be a FragmentActivity, or the cast throws
            // ClassCastException.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(activity)
                        .enableAutoManage((FragmentActivity) activity, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    public void connect() {
        // Does nothing when init could not build a client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    public void stop(Activity activity) {
        // Only a connected client is released; auto-management is stopped for the same
        // FragmentActivity before disconnecting.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage((FragmentActivity) activity);
            mGoogleApiClient.disconnect();
        }
    }

    public void login(Activity activity) {
        active = true;
        this.activity = activity;
        if (Auth.GoogleSignInApi != null && mGoogleApiClient != null) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            // Request code 0 is used here, and onActivityResult does not check it.
            activity.startActivityForResult(signInIntent, 0);
        } else {
            // Without a client the attempt fails at once, but init may build the client so that a
            // later login can proceed.
            init(activity);
            callback.onFail();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are ignored; the result is read from the intent alone.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        handleSignInResult(result);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A null result ends the attempt without calling the callback.
        if (result != null) {
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                // Even a successful sign-in fails here if the account or its ID token is missing.
                if (acct != null) {
                    String idToken = acct.getIdToken();
                    if (idToken != null) {
                        doLogin(idToken);
                    } else callback.onFail();
                } else callback.onFail();
            } else {
                // The status message and the numeric status code are logged separately before
                // failing.
                Timber.e("message: " + result.getStatus().getStatusMessage());
                Timber.e(String.valueOf(result.getStatus().getStatusCode()));
                callback.onFail();
            }
        }
    }

    private void doLogin(String currentToken) {
        LoginService loginService = ServiceBuilder.build(LoginService.class);
        Call<User> userCall = loginService.loginByGoogle(currentToken);
        userCall.enqueue(new retrofit2.Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A non-2xx response gives a null body, and UserData.validate decides success for
                // it.
                User usr = response.body();
                boolean success = new UserData(activity).validate(activity, usr);
                if (success) {
                    callback.onSuccess(usr.getHash());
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

    public void check(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The presence of the key restores active; a bundle without it sets active to false.
            active = savedInstanceState.containsKey("google_active");
        }
    }

    /**
     * Writes the key, as true, only while a login is active.
     */
    public void save(Bundle outState) {
        if (active) outState.putBoolean("google_active", true);
    }
}
