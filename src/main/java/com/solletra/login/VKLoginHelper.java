/*
 * Signs a user in with the VK SDK and exchanges the access token for an app user through
 * LoginService, reporting to a LoginCallback. One VKCallback, built in the constructor, receives
 * each result that the host forwards through onActivityResult. It uses justLogin to decide whether
 * to call doLogin or to report success with a null hash. Unlike the other helpers, save always
 * writes the active flag and check reads its value.
 */
package com.solletra.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.login.LoginService;
import com.solletra.live.LiveTuneFragment;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class VKLoginHelper {
    /**
     * The permission scopes requested on each VKSdk.login call.
     */
    private static final String[] vkPermissionScope = {"friends",
            "offline",
            "wall"};

    private final LoginCallback loginCallback;
    private final VKCallback<VKAccessToken> callback;

    private Activity activity;

    private boolean active;

    private boolean justLogin;

    public VKLoginHelper(Activity activity, LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        this.activity = activity;
        // Built once and reused for each attempt, so it reads justLogin and the activity as they
        // stand when a result arrives.
        this.callback = new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                Timber.e(res.toString());
                // A plain login sends the token to the backend, while a fragment login reports
                // success with a null hash.
                if (!justLogin) doLogin(res.accessToken);
                else loginCallback.onSuccess(null);
            }
            @Override
            public void onError(VKError error) {
                loginCallback.onFail();
                Timber.e(error.errorMessage);
            }
        };
    }

    public void login(Activity activity) {
        active = true;
        justLogin = false;
        this.activity = activity;
        Timber.e("login with vk");
        VKSdk.login(activity, vkPermissionScope);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback==null) Timber.e("Callback is null");
        // The SDK parses the result and calls onResult or onError on the shared callback.
        VKSdk.onActivityResult(requestCode, resultCode, data, callback);
    }

    public boolean isActive() {
        return active;
    }

    private void doLogin(String currentToken) {
        LoginService loginService = ServiceBuilder.build(LoginService.class);
        Call<User> userCall = loginService.loginByVK(currentToken);
        Timber.w("token received");
        userCall.enqueue(new retrofit2.Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                User user = response.body();
                // The activity used is the one from the latest login, or the constructor's if no
                // login has run.
                boolean success = new UserData(activity).validate(activity, user);
                if (success) {
                    loginCallback.onSuccess(user.getHash());
                } else {
                    loginCallback.onFail();
                    // The logged error is null when the response body is null.
                    Timber.e(response.code() + " code " + (user != null ? user.getError() : null));
                    Timber.e(response.raw().body().toString());
                    Timber.e("user is null");
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                loginCallback.onFail();
            }
        });
    }

    /**
     * justLogin is cleared again by the next activity login, so only this login skips the
     * backend exchange.
     */
    public void login(LiveTuneFragment fragment) {
        login(fragment.getActivity());
        justLogin = true;
    }

    /**
     * The saved boolean value restores active.
     */
    public void check(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A bundle that lacks the key sets active to false.
            active = savedInstanceState.getBoolean("vk_active", false);
        }
    }

    /**
     * Writes the current value of active.
     */
    public void save(Bundle outState) {
        outState.putBoolean("vk_active", active);
    }
}
