// Stand-in for Twitter Kit (com.twitter.sdk.android, not served; the sign-in service is not rebuilt):
// the static entry points, over TwitterCore.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;

public final class Twitter {

    private Twitter() {
    }

    public static TwitterApiClient getApiClient() {
        return TwitterCore.getInstance().getApiClient();
    }

    public static SessionManager getSessionManager() {
        return TwitterCore.getInstance().getSessionManager();
    }
}
