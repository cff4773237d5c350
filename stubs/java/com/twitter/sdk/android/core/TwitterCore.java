// Stand-in for Twitter Kit (com.twitter.sdk.android, not served; the sign-in service is not rebuilt):
// the kit's single instance, with the app's consumer keys (made up here) and the signed-in session.
package com.twitter.sdk.android.core;

import java.util.UUID;

public final class TwitterCore {

    private static TwitterCore instance;

    private final TwitterAuthConfig authConfig = new TwitterAuthConfig(
            UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", ""));
    private final SessionManager sessionManager = new SessionManager();
    private final TwitterApiClient apiClient = new TwitterApiClient();

    private TwitterCore() {
    }

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public TwitterApiClient getApiClient() {
        return apiClient;
    }
}
