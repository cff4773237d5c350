package com.solletra.core;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A place as location search lists it: its name and a picture of it.
 */
public class LocationItem extends BaseItem {

    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;

    public LocationItem() {
    }

    /**
     * For BaseItem.CREATOR, which has read the type number; reads in writeToParcel's order.
     */
    public LocationItem(Parcel in, boolean clipped) {
        super(in, clipped);
        name = in.readString();
        image = in.readString();
    }

    public static BaseItem getInstance(Parcel in) {
        return new LocationItem(in, true);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(image);
    }

    @Override
    public int typeNumber() {
        return 10;
    }

    /** A place is identified by its name. */
    @Override
    public String getId() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
