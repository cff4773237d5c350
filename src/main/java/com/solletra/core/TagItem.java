package com.solletra.core;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A hashtag as search lists it: its name (without '#'), how many users follow it and how many
 * videos carry it.
 */
public class TagItem extends BaseItem {

    @SerializedName("name")
    private String name;
    @SerializedName("followers")
    private int followers;
    @SerializedName("amount")
    private int amount;

    public TagItem() {
    }

    public TagItem(String name) {
        this.name = name;
    }

    /**
     * For BaseItem.CREATOR, which has read the type number; reads in writeToParcel's order.
     */
    public TagItem(Parcel in, boolean clipped) {
        super(in, clipped);
        name = in.readString();
        followers = in.readInt();
        amount = in.readInt();
    }

    public static BaseItem getInstance(Parcel in) {
        return new TagItem(in, true);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(followers);
        dest.writeInt(amount);
    }

    @Override
    public int typeNumber() {
        return 9;
    }

    /** A tag is identified by its name. */
    @Override
    public String getId() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFollowers() {
        return followers;
    }

    public int getAmount() {
        return amount;
    }
}
