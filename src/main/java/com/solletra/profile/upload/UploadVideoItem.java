/*
 * Video form of UploadItem that adds no state of its own. CREATOR and the Parcel constructor let
 * it pass through intents as the "item" and "info" extras, rebuilding through UploadItem's parcel
 * constructor.
 */
package com.solletra.profile.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadVideoItem extends UploadItem {
    public static final Parcelable.Creator<UploadVideoItem> CREATOR = new Parcelable.Creator<UploadVideoItem>() {
        @Override
        public UploadVideoItem createFromParcel(Parcel in) {
            return new UploadVideoItem(in);
        }

        @Override
        public UploadVideoItem[] newArray(int size) {
            return new UploadVideoItem[size];
        }
    };

    public UploadVideoItem(Parcel in) {
        super(in);
    }

    public UploadVideoItem() {
        super();
    }
}
