/*
 * Signs a user in with Twitter through TwitterAuthClient. For the activity login, it sends the
 * session token plus an OAuth Echo credentials header to LoginService and reports to a
 * LoginCallback. The authorize flow finishes only after the host forwards activity results to
 * onActivityResult. The fragment login authorizes without any backend exchange and reports success
 * with a null hash, while save and check carry the active flag through a Bundle.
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
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class TwitterLoginHelper {

    private LoginCallback callback;
    private TwitterAuthClient twitterAuthClient;
    private boolean active;

    private Activity activity;

    public TwitterLoginHelper(LoginCallback callback) {
        this.callback = callback;
    }

    public void login(Activity activity) {
        active = true;
        this.activity = activity;
        // A fresh client is made per attempt, and onActivityResult forwards to whichever client
        // was created last.
        twitterAuthClient = new TwitterAuthClient();
        twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();
                TwitterAuthToken authToken = session.getAuthToken();
                // Signs with the app's auth config and the user's token to build OAuth Echo
                // headers, which let the server verify the credentials with Twitter itself.
                OAuthSigning oauthSigning = new OAuthSigning(authConfig, authToken);
                Map<String, String> authHeaders = oauthSigning.getOAuthEchoHeadersForVerifyCredentials();
                // Only the X-Verify-Credentials-Authorization header is sent; the other entries in
                // the map are dropped.
                doLogin(authToken.token, authHeaders.get("X-Verify-Credentials-Authorization"));
            }

            @Override
            public void failure(TwitterException exception) {
                Timber.e(exception);
                callback.onFail();
            }
        });
    }
    private void doLogin(String token, String header) {
        LoginService loginService = ServiceBuilder.build(LoginService.class);
        Call<User> userCall = loginService.loginByTwitter(token, header);
        userCall.enqueue(new retrofit2.Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A non-2xx response yields a null body; UserData.validate decides success, and a
                // failure is reported without logging.
                User user = response.body();
                boolean success = new UserData(activity).validate(activity, user);
                if (success) {
                    callback.onSuccess(user.getHash());
                } else {
                    callback.onFail();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                callback.onFail();
            }
        });
    }

    public boolean isActive() {
        return active;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When no login has run on this instance, as after recreation, a client is created so that
        // the result can still be delivered.
        if (twitterAuthClient == null) {
            twitterAuthClient = new TwitterAuthClient();
        }

        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Authorizes only: a successful session gives onSuccess(null) and no backend call, unlike
     * login(Activity).
     */
    public void login(BaseFragment fragment) {
        active = true;
        Timber.e("authorize");
        activity = fragment.getActivity();
        twitterAuthClient = new TwitterAuthClient();
        twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                callback.onSuccess(null);
            }

            @Override
            public void failure(TwitterException exception) {
                callback.onFail();
                Timber.e(exception);
            }
        });
    }

    public void check(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The presence of the key restores active; a bundle without it sets active to false.
            active = savedInstanceState.containsKey("twitter_active");
        }
    }

    /**
     * Writes the key, as true, only while a login is active.
     */
    public void save(Bundle outState) {
        if (active) outState.putBoolean("twitter_active", true);
    }
}
