/*
 * Shares the public link of a media item to Facebook, Twitter and VK, each only when its boolean
 * flag in the "LIVE_SETTINGS" preferences is true (all default to false). share starts the enabled
 * posts as independent asynchronous requests and returns at once. Each success later reaches the
 * OnSharedListener given at construction, with a localized message naming the network. Twitter and
 * VK failures are only logged and never reach the listener.
 */
package com.solletra.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

class AutoShareHelper {

    private final Context context;
    /**
     * Called once per successful post, so one share can call it up to three times.
     */
    private OnSharedListener listener;

    AutoShareHelper(Context context, OnSharedListener listener) {
        this.listener = listener;
        this.context = context;
    }

    public void share(long idMedia) {
        // For idMedia 42 the text ends in "/media/42"; the same link goes to every enabled
        // network.
        String message = "https://www.streamhub.example/media/" + idMedia;
        SharedPreferences livePreference = context.getSharedPreferences("LIVE_SETTINGS", Context.MODE_PRIVATE);
        boolean shareFacebook = livePreference.getBoolean("SHARE_FACEBOOK", false);
        if (shareFacebook) {
            shareOnFacebook("https://www.streamhub.example/media/" + idMedia);
        }
        boolean shareGoogle = livePreference.getBoolean("SHARE_GOOGLE", false);
        boolean shareTwitter = livePreference.getBoolean("SHARE_TWITTER", false);
        if (shareTwitter) {
            shareOnTwitter(message);
        }
        boolean shareVk = livePreference.getBoolean("SHARE_VK", false);
        if (shareVk) {
            shareOnVk(message);
        }

    }

    private void shareOnFacebook(String text) {
        Bundle params = new Bundle();

        // Facebook receives the text as the "link" field of a feed post, while Twitter and VK get
        // it as the status or message text.
        params.putString("link", text);

        /* make the API call */
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/feed",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        /* handle the result */
                        Timber.i(response.toString());
                        // The listener is notified on every completion, because the response is
                        // logged but not checked for an error.
                        listener.onShared(context.getString(R.string.auto_shared_on_facebook));
                    }
                }
        );

        request.executeAsync();

    }

    private void shareOnVk(String message) {
        VKRequest vkRequest = VKApi.wall().post(VKParameters.from(VKApiConst.MESSAGE, message));
        // Retry count the VK SDK applies to this request before it reports onError.
        vkRequest.attempts = 10;
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                Timber.i(response.responseString);
                listener.onShared(context.getString(R.string.auto_shared_on_vk));
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                Timber.e("%s: %s", error.errorMessage, error.errorReason);
            }
        });
    }

    private void shareOnTwitter(String message) {
        StatusesService statusesService = Twitter.getApiClient().getStatusesService();
        // Only the status text carries content; the other arguments are fixed zero, false and
        // empty values.
        Call<Tweet> call = statusesService.update(message, 0l, false, 0.0d, 0.0d, "", false, false, "");
        call.enqueue(new Callback<Tweet>() {
            @Override
            public void onResponse(Call<Tweet> call, Response<Tweet> response) {
                // Retrofit calls onResponse for any HTTP reply, error statuses included, so the
                // listener fires whenever the server answered.
                listener.onShared(context.getString(R.string.auto_shared_on_twitter));
                Timber.i(response.message());
            }

            @Override
            public void onFailure(Call<Tweet> call, Throwable t) {
                Timber.e(t);
            }
        });
    }

    /**
     * Receives one localized message per successful post.
     */
    interface OnSharedListener {

        void onShared(String message);
    }
}
