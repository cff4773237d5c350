/*
 * Navigation shared by both kinds of profile header: opening the follower and following lists.
 */
package com.solletra.profile;

public interface ProfileBaseDelegate {

	void openFollowers();

	void openFollowing();
}
