/*
 * Actions for another user's profile header: chat, follow and unfollow, on top of the list
 * navigation.
 */
package com.solletra.profile;

public interface ProfileDelegate extends ProfileBaseDelegate {

    void openChat();

    void unfollow();

    void follow();
}
