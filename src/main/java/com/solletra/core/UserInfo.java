/*
 * Profile model for another user, filled by Gson from JSON whose keys differ from the field names,
 * and passed between components as a Parcel through BaseItem. The parcel constructor reads the
 * BaseItem part through super, then parse reads fields in exactly the order writeToParcel writes
 * them. City, country and friend are not parcelled, so they come back null or false. hashCode is
 * the id, which UserCache uses as its key.
 */
package com.solletra.core;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class UserInfo extends BaseItem {

    @SerializedName("idUser")
    private long idUser;
    @SerializedName("username")
    private String username;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("country")
    private String country;
    @SerializedName("city")
    private String city;
    @SerializedName("about")
    private String about;
    @SerializedName("wallpic")
    private String wallpaper;
    /**
     * The annotation value must match the server key exactly, spelling included.
     */
    @SerializedName("follows_bage")
    private String[] followingBadges;
    @SerializedName("followers_bage")
    private String[] followersBadges;
    @SerializedName("flwnum")
    private int followersCount;
    @SerializedName("fcount")
    private int followsCount;
    @SerializedName("channels_cnt")
    private int channelsCount;
    @SerializedName("reFollow")
    private boolean isFollow;
    @SerializedName("friend")
    private boolean friend;

    @SerializedName("verified")
    private boolean verified;

    /**
     * Has no annotation, so Gson maps it from a "location" key; UserData.updateInfo copies it into
     * the stored account.
     */
    private String location;

    /**
     * Gson builds instances through the no-arg constructor, so "0" remains when the JSON omits
     * stars.
     */
    @SerializedName("stars")
    private String stars = "0";

    public UserInfo() { }

    public UserInfo(Parcel in, boolean clip) {
        super(in, clip);
        parse(in);
    }

    @Override
    public int hashCode() {
        // Narrows the long id to int and drops the high bits: id 4294967297 gives 1, the same as
        // id 1, so such ids share a UserCache slot.
        return (int) idUser;
    }

    /**
     * Field order must mirror writeToParcel after the BaseItem part; one read out of step shifts
     * every later value.
     */
    private void parse(Parcel in) {
        idUser = in.readLong();
        username = in.readString();
        avatar = in.readString();
        about = in.readString();
        wallpaper = in.readString();
        // writeToParcel substitutes an empty array for null, so after a round trip these arrays
        // are empty rather than null.
        followersBadges = in.createStringArray();
        followingBadges = in.createStringArray();
        followersCount = in.readInt();
        followsCount = in.readInt();
        channelsCount = in.readInt();
        isFollow = in.readByte() != 0;
        location = in.readString();
        stars = in.readString();

        verified = in.readByte() != 0;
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

    public String getCity() {
        return city;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(idUser);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeString(about);
        dest.writeString(wallpaper);
        // Null arrays become empty ones here, which keeps createStringArray in parse from
        // returning null.
        dest.writeStringArray(followersBadges == null ? new String[0] : followersBadges);
        dest.writeStringArray(followingBadges == null ? new String[0] : followingBadges);
        dest.writeInt(followersCount);
        dest.writeInt(followsCount);
        dest.writeInt(channelsCount);
        dest.writeByte((byte) (isFollow ? 1 : 0));
        dest.writeString(location);
        dest.writeString(stars);
        dest.writeByte((byte) (verified ? 1 : 0));
    }

    public String getCountry() {
        return country;
    }

    @Override
    public int typeNumber() {
        return 2;
    }

    @Override
    public String getId() {
        return String.valueOf(idUser);
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public void setWallpaper(String wallpaper) {
        this.wallpaper = wallpaper;
    }

    public String[] getFollowingBadges() {
        return followingBadges;
    }

    public void setFollowingBadges(String[] followingBadges) {
        this.followingBadges = followingBadges;
    }

    public String[] getFollowersBadges() {
        return followersBadges;
    }

    public void setFollowersBadges(String[] followersBadges) {
        this.followersBadges = followersBadges;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFollowsCount() {
        return followsCount;
    }

    public void setFollowsCount(int followsCount) {
        this.followsCount = followsCount;
    }

    public boolean isFollow() {
        return isFollow;
    }

    /**
     * Changing follow state always clears friend, so callers that need friend set must call
     * setFriend afterwards.
     */
    public void setFollow(boolean follow) {
        isFollow = follow;
        friend = false;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public boolean isVerified() {
        return verified;
    }

    public static BaseItem getInstance(Parcel parcel) {
        // Factory for reading a BaseItem from a parcel; it always passes true for clip.
        return new UserInfo(parcel, true);
    }
}
