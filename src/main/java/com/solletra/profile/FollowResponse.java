/*
 * Carries the server's reply to a follow request: an error text and the friend flag.
 */
package com.solletra.profile;

public class FollowResponse {

    private String error;
    private boolean friend;

    public String getError() {
        return error;
    }

    public boolean isFriend() {
        return friend;
    }
}
