/*
 * Gson-mapped payload holding a user id under "id_user" and a "hash" string; it has only setters,
 * so callers fill it in rather than read it.
 */
package com.solletra.messenger.core.model;

import com.google.gson.annotations.SerializedName;

public class Conversation {
    @SerializedName("id_user")
    private long user;
    @SerializedName("hash")
    private String hash;

    public void setUsers(long users) {
        this.user = users;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
