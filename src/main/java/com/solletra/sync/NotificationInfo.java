/*
 * Holds two groups of notification switches, push and email, each with five flags, which the
 * settings response is parsed into.
 */
package com.solletra.sync;

public class NotificationInfo {

    NotificationItems push;
    NotificationItems email;

    public NotificationItems getEmail() {
        return email;
    }

    /**
     * Despite its name it returns the push group, which NotificationService copies into the
     * pref_key_notification_* settings.
     */
    public NotificationItems getNotification() {
        return push;
    }

    class NotificationItems {

        boolean promo;
        boolean follower;
        boolean comment;
        boolean inbox;
        boolean live;

        public boolean isPromo() {
            return promo;
        }

        public boolean isFollower() {
            return follower;
        }

        public boolean isLive() {
            return live;
        }

        public boolean isComment() {
            return comment;
        }

        public boolean isInbox() {
            return inbox;
        }
    }
}
