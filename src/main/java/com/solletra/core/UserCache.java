/*
 * Static map of UserInfo keyed by hashCode, so any instance whose id yields the same hashCode
 * retrieves the stored one.
 */
package com.solletra.core;

import android.util.SparseArray;

public class UserCache {

    private static SparseArray<UserInfo> users = new SparseArray<>();

    public static void put(UserInfo user) {
        users.put(user.hashCode(), user);
    }

    public static UserInfo get(UserInfo user) {
        return users.get(user.hashCode());
    }
}
