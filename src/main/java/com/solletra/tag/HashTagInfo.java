/*
 * Holds one page of tag videos parsed from JSON by Gson: the total count, the page's items and
 * whether the user follows the tag. It can also travel in a Parcel, so it fits into saved state,
 * but the parcel carries only the count and the follow flag. After it is built, only the follow
 * flag can change.
 */
package com.solletra.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.core.VideoItem;
import com.google.gson.annotations.SerializedName;

public class HashTagInfo implements Parcelable {

    @SerializedName("mcount")
    private int mcount;

    @SerializedName("data")
    private VideoItem[] data;

    /**
     * The JSON key "reFollow" fills this flag; updateFollow in TagViewModel later sets it after a
     * follow or unfollow request succeeds.
     */
    @SerializedName("reFollow")
    private boolean follow;

    public void setFollow(boolean follow) {

        this.follow = follow;
    }

    public int getMcount() {
        return mcount;
    }

    public boolean isFollow() {
        return follow;
    }

    public VideoItem[] getData() {
        return data;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: count first, then the flag as
     * one byte, where any nonzero byte means true.
     */
    private HashTagInfo(Parcel in) {
        mcount = in.readInt();
        follow = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mcount);
        dest.writeByte((byte) (follow ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HashTagInfo> CREATOR = new Creator<HashTagInfo>() {

        @Override
        public HashTagInfo createFromParcel(Parcel in) {
            return new HashTagInfo(in);
        }

        @Override
        public HashTagInfo[] newArray(int size) {
            return new HashTagInfo[size];
        }
    };

}
