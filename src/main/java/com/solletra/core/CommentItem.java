/*
 * A comment in a list. It is built from JSON by createFromJson, or filled by Gson through the
 * SerializedName keys, and is parcelled after BaseItem's type number and uniqueId. BaseAdapter
 * matches it by idComment. Playback position is shown as mm:ss: a stored current-time string wins,
 * then currentPlayingTime, then duration. getUser copies the author fields into a new UserInfo.
 */
package com.solletra.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentItem extends BaseItem implements Parcelable {

    @SerializedName("idUser")
    private long idUser;

    @SerializedName("commentType")
    private int type;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("username")
    private String username;

    @SerializedName("text")
    private String text;

    @SerializedName("url")
    private String mediaUrl;

    @SerializedName("duration")
    private int duration;

    @SerializedName("voicePermission")
    private boolean voicePermission;

    @SerializedName("idComment")
    private String idComment;

    @SerializedName("selected")
    private boolean selected;

    /**
     * Gson fills this from the tkey key; it is not written to the parcel.
     */
    @SerializedName("tkey")
    private long commentTime;

    /**
     * currentPlayingTime and system are not parcelled, so a copy rebuilt from a parcel has them at
     * 0 and false.
     */
    private int currentPlayingTime;
    private String currentTime;
    private boolean system;

    public CommentItem() {

    }

    protected CommentItem(Parcel source) {
        super(source);
        parse(source);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them after the base fields.
     * Changing one order without the other shifts every later read.
     */
    private void parse(Parcel source) {
        this.avatar = source.readString();
        this.username = source.readString();
        this.text = source.readString();
        this.idUser = source.readLong();
        this.mediaUrl = source.readString();
        this.duration = source.readInt();
        this.voicePermission = source.readByte() != 0;
        this.idComment = source.readString();
        this.selected = source.readByte() != 0;
        this.currentTime = source.readString();
        this.type = source.readInt();
    }

    @Override
    public int typeNumber() {
        return 3;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getIdUser() {
        return idUser;
    }

    public void setIdUser(long idUser) {
        this.idUser = idUser;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setVoicePermission(boolean voicePermission) {
        this.voicePermission = voicePermission;
    }

    public boolean getVoicePermission() {
        return voicePermission;
    }

    public String getIdComment() {
        return idComment;
    }

    public void setIdComment(String idComment) {
        this.idComment = idComment;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getCurrentTime() {
        // A stored string wins; otherwise the time is formatted from getCurrentPlayingTime.
        return currentTime == null ? getCurrentTimeFormatted() : currentTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the type number 3 and the uniqueId first, which BaseItem.CREATOR and the base
        // constructors expect.
        super.writeToParcel(parcel, i);
        parcel.writeString(this.avatar);
        parcel.writeString(this.username);
        parcel.writeString(this.text);
        parcel.writeLong(this.idUser);
        parcel.writeString(this.mediaUrl);
        parcel.writeInt(this.duration);
        parcel.writeByte((byte) (this.voicePermission ? 1 : 0));
        parcel.writeString(this.idComment);
        parcel.writeByte((byte) (this.selected ? 1 : 0));
        parcel.writeString(this.currentTime);
        parcel.writeInt(this.type);
    }

    /**
     * Every key read here is required: a missing one makes getLong, getString or getInt throw
     * JSONException. commentTime, selected and currentTime keep their defaults.
     */
    public static CommentItem createFromJson(JSONObject jsonObject) throws JSONException {
        CommentItem item = new CommentItem();
        item.setIdUser(jsonObject.getLong("idUser"));
        item.setUsername(jsonObject.getString("username"));
        item.setAvatar(jsonObject.getString("avatar"));
        item.setText(jsonObject.getString("text"));
        item.setType(jsonObject.getInt("commentType"));
        item.setDuration(jsonObject.getInt("duration"));

        // The comment id is taken from the dateadded key, not from an idComment key.
        item.setIdComment(jsonObject.getString("dateadded"));

        item.setMediaUrl(jsonObject.getString("url"));

        // A vPermit of 1 grants voice permission; any other number denies it.
        item.setVoicePermission(jsonObject.getInt("vPermit") == 1);

        return item;
    }

    public String getCurrentTimeFormatted() {
        // With currentPlayingTime 0 and duration 125, this gives 125 % 3600 / 60 = 2 and 125 % 60
        // = 5, so "02:05". Hours are dropped, so 3725 also shows "02:05".
        return String.format(Locale.getDefault(),
                "%02d:%02d",
                getCurrentPlayingTime() % 3600 / 60,
                getCurrentPlayingTime() % 60);
    }

    public int getCurrentPlayingTime() {
        // A zero position falls back to the full duration.
        return currentPlayingTime == 0 ? duration : currentPlayingTime;
    }

    @Override
    public String getId() {
        return idComment;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean isSystem() {
       return system;
    }

    public UserInfo getUser() {
        // Builds a fresh UserInfo on each call, so changes to it do not reach this comment.
        UserInfo userInfo = new UserInfo();
        userInfo.setAvatar(avatar);
        userInfo.setUsername(username);
        userInfo.setIdUser(idUser);

        return userInfo;
    }

    public long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }


    public static final Creator<CommentItem> CREATOR = new Creator<CommentItem>() {
        @Override
        public CommentItem createFromParcel(Parcel source) {
            // Used when the parcel is read as a CommentItem directly; the base constructor reads
            // and discards the type number first.
            return new CommentItem(source);
        }

        @Override
        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }
    };

    public static BaseItem getInstance(Parcel source) {
        // Reached from BaseItem.CREATOR after it has read the type number, so the clipped
        // constructor starts reading at the uniqueId.
        return new CommentItem(source, true);
    }

    public CommentItem(Parcel source, boolean clipped) {
        super(source, clipped);
        parse(source);
    }
}
