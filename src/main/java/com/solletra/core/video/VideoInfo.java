/*
 * Models a video as Gson parses it and carries it between Android components as a Parcelable. Only
 * the flat fields are parceled. source, debaters, rotations and stats are not written, so a copy
 * made from a Parcel has them null and getUrl returns null. Some values are derived when read: the
 * tag string is built once from tags, the position is parsed from the latlong text, and the user
 * is rebuilt as a new UserInfo.
 */
package com.solletra.core.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.core.UserInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class VideoInfo implements Parcelable {


    @SerializedName("latlong")
    private String latLong;

    @SerializedName("channelTitle")
    private String channelTitle;

    @SerializedName("method")
    private String method;

    @SerializedName("idMedia")
    private long idMedia;

    @SerializedName("title")
    private String title;

    @SerializedName("duration")
    private int duration;

    @SerializedName("progress")
    private int progress;

    @SerializedName("username")
    private String username;

    @SerializedName("tags")
    private String[] tags;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("liked")
    private int liked;

    @SerializedName("amount")
    private int amount;

    @SerializedName("location")
    private String location;

    @SerializedName("mode")
    private int mode;

    @SerializedName("blocked")
    private boolean blocked;

    @SerializedName("voice")
    private boolean voice;

    @SerializedName("idUser")
    private long idUser;

    @SerializedName("liveProps")
    private VideoSource source;

    @SerializedName("debaters")
    private Debater[] debaters;

    @SerializedName("error")
    private String error;

    @SerializedName("rotations")
    private Rotation[] rotations;

    @SerializedName("storyboard")
    private String storyboard;

    @SerializedName("stats")
    private Stats stats;


    @SerializedName("time_start")
    private String startTime;

    @SerializedName("currentTime")
    private String currentTime;

    /**
     * Has no SerializedName; it is set through setTagString or built by getTagString, and it is
     * parceled so a built value survives.
     */
    private String tagString;

    public VideoInfo() {
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one must go at
     * the same position in the other, or every later value is misread.
     */
    protected VideoInfo(Parcel in) {
        latLong = in.readString();
        channelTitle = in.readString();
        method = in.readString();
        idMedia = in.readLong();
        title = in.readString();
        username = in.readString();
        tags = in.createStringArray();
        avatar = in.readString();
        liked = in.readInt();
        amount = in.readInt();
        location = in.readString();
        mode = in.readInt();
        blocked = in.readByte() != 0;
        voice = in.readByte() != 0;
        idUser = in.readLong();
        error = in.readString();
        storyboard = in.readString();
        tagString = in.readString();
        progress = in.readInt();
        duration = in.readInt();
        startTime = in.readString();
        currentTime = in.readString();
    }

    public boolean isLive() {
        // method must be non-null; any value other than "live" counts as not live.
        return method.equals("live");
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Returns a new UserInfo on each call, built from the flat idUser, username and avatar fields.
     */
    public UserInfo getUser() {
        UserInfo user = new UserInfo();
        user.setAvatar(avatar);
        user.setIdUser(idUser);
        user.setUsername(username);
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(latLong);
        dest.writeString(channelTitle);
        dest.writeString(method);
        dest.writeLong(idMedia);
        dest.writeString(title);
        dest.writeString(username);
        dest.writeStringArray(tags);
        dest.writeString(avatar);
        dest.writeInt(liked);
        dest.writeInt(amount);
        dest.writeString(location);
        dest.writeInt(mode);
        // Booleans go out as one byte each, 1 or 0, and the Parcel constructor turns them back
        // with != 0.
        dest.writeByte((byte) (blocked ? 1 : 0));
        dest.writeByte((byte) (voice ? 1 : 0));
        dest.writeLong(idUser);
        dest.writeString(error);
        dest.writeString(storyboard);
        dest.writeString(tagString);
        dest.writeInt(progress);
        dest.writeInt(duration);
        dest.writeString(startTime);
        dest.writeString(currentTime);

    }

    public void setTagString(String tagString) {
        this.tagString = tagString;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild single objects and arrays.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public long getIdMedia() {
        return idMedia;
    }

    public void setIdMedia(long idMedia) {
        this.idMedia = idMedia;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLiked() {
        return liked;
    }

    public int getAmount() {
        return amount;
    }

    public String getLocation() {
        return location;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Stats getStats() {
        return stats;
    }

    public boolean isVoice() {
        return voice;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public long getIdUser() {
        return idUser;
    }

    /**
     * Live videos use the RTMP URL and all others the HLS URL; with no liveProps object, as after
     * unparcelling, the result is null.
     */
    public String getUrl() {
        if(source == null) return null;
        return isLive() ? source.rtmpUrl : source.hlsUrl;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Builds the string once and caches it: tags {"a", "b"} give "#a #b " with a trailing space,
     * and an empty array gives "". With neither field set it returns null, and a value from
     * setTagString is never rebuilt.
     */
    public String getTagString() {
        if (tagString == null && tags != null) {
            StringBuilder tag = new StringBuilder();
            for (String t : tags) tag.append("#").append(t).append(" ");
            tagString = tag.toString();
        }
        return tagString;
    }

    public Rotation[] getRotations() {
        return rotations;
    }

    public Debater[] getDebaters() {
        return debaters;
    }

    /**
     * A null or empty latlong gives (0, 0). Otherwise the text before the first comma is the
     * latitude and the next part is the longitude, so "1.5,2.5" gives LatLng(1.5, 2.5). Text
     * without a comma, or with a part that is not a number, throws.
     */
    public LatLng getPosition() {
        LatLng position;
        if (latLong == null || latLong.equals("")) {
            position = new LatLng(0, 0);
        } else {
            String[] yx = latLong.split(",");
            position = new LatLng(Double.parseDouble(yx[0]), Double.parseDouble(yx[1]));
        }
        return position;
    }

    public String getLatLong() {
        return latLong;
    }

    public String getStoryboard() {
        return storyboard;
    }

    public int getDuration() {
        return duration;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Pairs a rotation value with a time; Gson fills it from entries of the "rotations" arrays
     * here and in Debater.
     */
    public class Rotation {
        @SerializedName("rotation")
        int rotation;

        @SerializedName("time")
        int time;

        public int getTime() {
            return time;
        }

        public int getRotation() {
            return rotation;
        }

    }


    /**
     * Mapped from "liveProps" and read only by getUrl.
     */
    private class VideoSource {

        @SerializedName("hls_url")
        private String hlsUrl;

        @SerializedName("rtmp_url")
        private String rtmpUrl;


    }

    @SuppressWarnings("unused")
    public class Stats {

        @SerializedName("record_viewers")
        int recordViewers;

        @SerializedName("likes")
        int likes;

        public int getLikes() {
            return likes;
        }

        /**
         * Returns record_viewers widened to long.
         */
        public long getTotalViewers() {
            return recordViewers;
        }
    }

    @Override
    public String toString() {
        // Prints only the title.
        return "VideoInfo{" +
                "title='" + title + '\'' +
                '}';
    }
}
