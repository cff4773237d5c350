// Stand-in for Twitter Kit (com.twitter.sdk.android, not served; the sign-in service is not rebuilt):
// the REST services, answered here for the signed-in session: a status update gives back the tweet,
// verify_credentials the session's user. Nothing is sent anywhere.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;
import com.twitter.sdk.android.core.services.StatusesService;

import java.util.concurrent.atomic.AtomicLong;

import retrofit2.Call;

public class TwitterApiClient {

    /**
     * Tweet ids count 1, 2, 3 per client here; Twitter's service assigns its own.
     */
    private final AtomicLong lastTweetId = new AtomicLong();

    public StatusesService getStatusesService() {
        return new StatusesService() {
            @Override
            public Call<Tweet> update(final String status, Long inReplyToStatusId, Boolean possiblySensitive,
                    Double latitude, Double longitude, String placeId, Boolean displayCoordinates,
                    Boolean trimUser, String mediaIds) {
                // Only the status text is used; the other arguments are dropped, where Twitter Kit
                // sends them.
                return new LocalCall<>("statuses/update.json", new LocalCall.Answer<Tweet>() {
                    @Override
                    public Tweet answer(TwitterSession session) {
                        return new Tweet(lastTweetId.incrementAndGet(), status, userOf(session));
                    }
                });
            }
        };
    }

    public AccountService getAccountService() {
        return new AccountService() {
            @Override
            public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus) {
                return new LocalCall<>("account/verify_credentials.json", new LocalCall.Answer<User>() {
                    @Override
                    public User answer(TwitterSession session) {
                        return userOf(session);
                    }
                });
            }
        };
    }

    private static User userOf(TwitterSession session) {
        return new User(session.getUserId(), session.getUserName(), null);
    }
}
