package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiUsers;
import com.vk.sdk.api.methods.VKApiWall;

/**
 * Static factories that return a new API-section object on every call.
 */
public class VKApi {

    /**
     * Class to work with users.users
     */
    public static VKApiUsers users() {
        return new VKApiUsers();
    }

    /**
     * Class to work with wall methods
     */
    public static VKApiWall wall() {
        return new VKApiWall();
    }
}
