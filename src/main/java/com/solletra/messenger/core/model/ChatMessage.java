package com.solletra.messenger.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * One chat message, as the inbox websocket and room/{id} send it and room/publish takes it. type is
 * 1 text, 2 voice, 3 video, 4 picture, 5 shared video, 6 debate invitation. The transient fields
 * are kept on the device only: upload state, local id, read flag and the voice player's state.
 */
public class ChatMessage implements Parcelable {

    @SerializedName("id_msg")
    private String idMessage;
    @SerializedName("id_room")
    private String idRoom;
    @SerializedName("id_user")
    private long idUser;
    @SerializedName("username")
    private String username;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("body")
    private String body;
    @SerializedName("type")
    private int type;
    /**
     * Milliseconds.
     */
    @SerializedName("dateadded")
    private long dateadded;
    /**
     * Picture, video or voice file; the preview of a shared video.
     */
    @SerializedName("url")
    private String url;
    /**
     * The shared video, or the live of a debate invitation.
     */
    @SerializedName("id_media")
    private long idMedia;
    /**
     * Author of a shared video.
     */
    @SerializedName("author")
    private String author;
    /**
     * Length of a voice message in seconds.
     */
    @SerializedName("duration")
    private int duration;
    /**
     * False once a debate invitation can no longer be joined.
     */
    @SerializedName("valid")
    private boolean valid;
    @SerializedName("hash")
    private String hash;

    /**
     * 0 sent, 1 uploading, 2 upload failed.
     */
    private transient int state;
    private transient String localId;
    private transient boolean read;
    private transient boolean active;
    private transient String currentTime;

    public ChatMessage() {
    }

    protected ChatMessage(Parcel in) {
        idMessage = in.readString();
        idRoom = in.readString();
        idUser = in.readLong();
        username = in.readString();
        avatar = in.readString();
        body = in.readString();
        type = in.readInt();
        dateadded = in.readLong();
        url = in.readString();
        idMedia = in.readLong();
        author = in.readString();
        duration = in.readInt();
        valid = in.readByte() != 0;
        hash = in.readString();
        state = in.readInt();
        localId = in.readString();
        read = in.readByte() != 0;
    }

    /**
     * Order must match the constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idMessage);
        dest.writeString(idRoom);
        dest.writeLong(idUser);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeString(body);
        dest.writeInt(type);
        dest.writeLong(dateadded);
        dest.writeString(url);
        dest.writeLong(idMedia);
        dest.writeString(author);
        dest.writeInt(duration);
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeString(hash);
        dest.writeInt(state);
        dest.writeString(localId);
        dest.writeByte((byte) (read ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    /**
     * Reads one websocket frame. Throws JsonSyntaxException on a frame that is not a message.
     */
    public static ChatMessage createFromJson(String json) {
        return new Gson().fromJson(json, ChatMessage.class);
    }

    public String getIdMessage() {
        return idMessage;
    }

    public void setIdMessage(String idMessage) {
        this.idMessage = idMessage;
    }

    public String getIdRoom() {
        return idRoom;
    }

    public void setIdRoom(String idRoom) {
        this.idRoom = idRoom;
    }

    public long getIdUser() {
        return idUser;
    }

    public void setIdUser(long idUser) {
        this.idUser = idUser;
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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDateadded() {
        return dateadded;
    }

    public void setDateadded(long dateadded) {
        this.dateadded = dateadded;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getIdMedia() {
        return idMedia;
    }

    public void setIdMedia(long idMedia) {
        this.idMedia = idMedia;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The player's remaining time while a voice message plays, else its duration, e.g. 75 s gives
     * "01:15".
     */
    public String getCurrentTime() {
        if (currentTime != null) {
            return currentTime;
        }
        return String.format(Locale.getDefault(), "%02d:%02d", duration % 3600 / 60, duration % 60);
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }
}
