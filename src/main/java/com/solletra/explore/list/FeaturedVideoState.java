/*
 * Parcelable holder for the featured item array, letting FeaturedManager keep loaded slides across
 * state saves. writeToParcel and the private Parcel constructor use matching typed-array calls
 * with BaseItem.CREATOR, so their order and element type must stay in step. A null array is
 * written and read back as null.
 */
package com.solletra.explore.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletra.core.BaseItem;

class FeaturedVideoState implements Parcelable {

    public static Creator<FeaturedVideoState> CREATOR = new Creator<FeaturedVideoState>() {
        @Override
        public FeaturedVideoState createFromParcel(Parcel source) {
            return new FeaturedVideoState(source);
        }


        @Override
        public FeaturedVideoState[] newArray(int size) {
            return new FeaturedVideoState[size];
        }
    };

    public final BaseItem[] videos;


    FeaturedVideoState(BaseItem[] videos) {
        this.videos = videos;
    }


    private FeaturedVideoState(Parcel in) {
        videos = in.createTypedArray(BaseItem.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(videos, flags);
    }
}
