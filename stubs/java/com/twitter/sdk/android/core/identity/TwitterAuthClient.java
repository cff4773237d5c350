// Stand-in for Twitter Kit (com.twitter.sdk.android, not served; the sign-in service is not rebuilt):
// sign-in hands back at once a session for a new user with a token made here, and makes it active.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        UUID made = UUID.randomUUID();
        long userId = made.getMostSignificantBits() & Long.MAX_VALUE;
        TwitterAuthToken token = new TwitterAuthToken(userId + "-" + made.toString().replace("-", ""),
                UUID.randomUUID().toString().replace("-", ""));
        final TwitterSession session = new TwitterSession(token, userId, "user" + userId);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(new Result<>(session, null));
            }
        });
    }

    /** The stand-in's sign-in opens no screen, so no result comes back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
