package com.solletra.messenger.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * One conversation of the inbox, as room/list and room/info/{id} send it and InboxData stores it:
 * the room id, its last message, the unread count and the other user's name and avatar.
 */
public class ChatListItem {
    @SerializedName("id_room")
    private String id;
    @SerializedName("message")
    private String message;
    @SerializedName("unread_count")
    private int unreadMessageCount;
    @SerializedName("username")
    private String username;
    @SerializedName("avatar")
    private String avatar;
    /**
     * Time of the last message in milliseconds; the inbox is ordered by it.
     */
    @SerializedName("last_update")
    private long lastUpdate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
