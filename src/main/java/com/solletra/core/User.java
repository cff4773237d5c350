/*
 * Gson-mapped account model that adds contact and account fields to UserInfo. updateUsername and
 * updateAbout validate profile edits and return -1 on success or a string resource id naming the
 * error. generateFieldData builds the string map of editable profile fields, and merge copies
 * public profile fields from another UserInfo and then saves the whole user through UserData.
 */
package com.solletra.core;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class User extends UserInfo {

    @SerializedName("accountType")
    private String accountType;
    @SerializedName("anonymous")
    private boolean anonymous;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("email")
    private String email;
    /**
     * Filled only by Gson; there is no setter, and getError reads it.
     */
    @SerializedName("error")
    private String error;
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("hash")
    private String hash;
    @SerializedName("idInbox")
    private String idInbox;
    @SerializedName("mobileNumber")
    private String mobileNumber;
    @SerializedName("moreEmail")
    private String moreEmail;
    @SerializedName("type")
    private String type;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getMoreEmail() {
        return moreEmail;
    }

    public void setMoreEmail(String moreEmail) {
        this.moreEmail = moreEmail;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getError() {
        return error;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public String toString() {
        // Lists only email, full name, user id and error.
        return "User{" +
                "email='" + email + '\'' +
                ", fullName='" + fullName + '\'' +
                ", idUser='" + getIdUser() + '\'' +
                ", error='" + error + '\'' +
                '}';
    }

    /**
     * Only the check uses the trimmed value; the untrimmed username is stored. Example: "  ann "
     * is stored as is, and "   " returns R.string.check_data.
     */
    public int updateUsername(String username) {
        int usernameError = -1;
        if (username.trim().equals("")) {
            usernameError = R.string.check_data;
        } else {
            setUsername(username);
        }
        return usernameError;
    }

    public int updateAbout(String about) {
        int aboutError = -1;
        // The limit applies after trimming, but the untrimmed text is stored, so 498 characters
        // plus 5 trailing spaces pass and 503 are saved.
        if (about.trim().length() > 500) {
            aboutError = R.string.max_500;
        } else {
            setAbout(about);
        }
        return aboutError;
    }

    public HashMap<String, String> generateFieldData() {
        HashMap<String, String> userInfo = new HashMap<>();
        // The hash is sent under the key "idHash".
        userInfo.put("idHash", getHash());
        userInfo.put("email", getEmail());
        userInfo.put("fullName", getFullName());
        userInfo.put("username", getUsername());
        // moreEmail is always sent empty and isAnonymous always as "false", whatever the stored
        // fields hold.
        userInfo.put("moreEmail", "");
        userInfo.put("city", getCity());
        userInfo.put("country", getCountry());
        // Only the mobile number is turned from null into ""; other values can go into the map as
        // null.
        userInfo.put("mobileNumber", getMobileNumber() == null ? "" : getMobileNumber());
        userInfo.put("about", getAbout());
        userInfo.put("isAnonymous", String.valueOf(false));
        return userInfo;
    }

    public String getIdInbox() {
        return idInbox;
    }

    public void setIdInbox(String idInbox) {
        this.idInbox = idInbox;
    }


    /**
     * Copies only the profile and follower fields listed here; email, hash, full name and the
     * account fields keep their current values.
     */
    public void merge(UserInfo userInfo, Context context) {
        setAvatar(userInfo.getAvatar());
        setWallpaper(userInfo.getWallpaper());
        setUsername(userInfo.getUsername());
        setAbout(userInfo.getAbout());
        setCountry(userInfo.getCountry());
        setCity(userInfo.getCity());
        setFollowersCount(userInfo.getFollowersCount());
        setFollowsCount(userInfo.getFollowsCount());

        setFollowersBadges(userInfo.getFollowersBadges());
        setFollowingBadges(userInfo.getFollowingBadges());
        setStars(userInfo.getStars());

        // Saving runs after all fields are copied, so the stored copy includes the merged values.
        UserData userData = new UserData(context);
        userData.updateUser(this);
    }


}
