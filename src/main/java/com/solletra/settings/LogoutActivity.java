/*
 * Signs the user out of every login provider and the local stores, then restarts MainActivity in a
 * fresh task. All the work starts in onPostCreate: LogoutTask runs in the background, the live
 * settings preferences are cleared, and the VK, Twitter, Google and Facebook sessions are ended
 * before AuthorizationHelper logs out. The activity then finishes itself and launches
 * MainActivity. Google sign-out needs a connected GoogleApiClient, so it is requested in
 * onConnected once the client connects.
 */
package com.solletra.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solletra.MainActivity;
import com.solletra.R;
import com.solletra.core.login.AuthorizationHelper;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.twitter.sdk.android.Twitter;
import com.vk.sdk.VKSdk;

public class LogoutActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The application context keeps the task from holding this activity, which finishes a few
        // lines below.
        new LogoutTask(getApplicationContext()).execute();

        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("MAIN");
        // NEW_TASK together with CLEAR_TASK removes the existing activities, so Back cannot return
        // to signed-in screens.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        // Mode 0 is MODE_PRIVATE; every entry in this file is removed.
        SharedPreferences livePreference = getSharedPreferences("LIVE_SETTINGS", 0);
        SharedPreferences.Editor pref = livePreference.edit();
        pref.clear();
        pref.apply();

        VKSdk.logout();
        Twitter.getSessionManager().clearActiveSession();
        googleSignOut();

        // The Facebook SDK must be initialised before LoginManager is used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();

        AuthorizationHelper.logout(getApplicationContext());

        finish();
        startActivity(intent);
    }

    private void googleSignOut() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.google_app_id))
                .build();

        // enableAutoManage ties the connection to this activity's lifecycle and sends connection
        // failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mGoogleApiClient.registerConnectionCallbacks(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // The sign-out result is not examined.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {

            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
