/*
 * Base of parcelable list items. Each gets a random non-negative uniqueId, used for equals and
 * hashCode. An item is written as a type number, then that id, then the subclass fields.
 * BaseItem.CREATOR reads the type number and dispatches to the matching subclass's getInstance,
 * which uses the constructor that skips the type read. A subclass's own CREATOR uses the
 * constructor that reads and discards it.
 */
package com.solletra.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import timber.log.Timber;

public abstract class BaseItem implements Parcelable {

    private long uniqueId;

    public String getId() {
        return null;
    }

    public BaseItem() {
        // Masking with Long.MAX_VALUE clears the sign bit, so the id lies in 0..Long.MAX_VALUE.
        uniqueId = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
    }

    public BaseItem(Parcel source) {
        Timber.e("why ?");
        // skip the type number
        source.readInt();
        this.uniqueId = source.readLong();
    }

    protected BaseItem(Parcel source, boolean clipped) {
        // Used after CREATOR has already consumed the type number.
        uniqueId = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeNumber());
        dest.writeLong(this.uniqueId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseItem baseItem = (BaseItem) o;

        // Items of the same class are equal only when their uniqueId matches; getId plays no part.
        return uniqueId == baseItem.uniqueId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, the same result as
        // Long.hashCode.
        return (int) (uniqueId ^ (uniqueId >>> 32));
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public abstract int typeNumber();

    public static final Creator<BaseItem> CREATOR = new Creator<BaseItem>() {
        @Override
        public BaseItem createFromParcel(Parcel source) {
            BaseItem item;

            int type = source.readInt();
            switch (type) {
                case 1: {
                    item = VideoItem.getInstance(source);
                    break;
                }
                case 2: {
                    item = UserInfo.getInstance(source);
                    break;
                }
                case 9: {
                    item = TagItem.getInstance(source);
                    break;
                }
                case 10: {
                    item = LocationItem.getInstance(source);
                    break;
                }
                case 3: {
                    item = CommentItem.getInstance(source);
                    break;
                }
                default:
                    // An unlisted type number stops unmarshalling instead of reading the remaining
                    // fields under the wrong layout.
                    throw new AssertionError("unknown type " + type);
            }

            return item;
        }

        @Override
        public BaseItem[] newArray(int size) {
            return new BaseItem[size];
        }
    };

}
