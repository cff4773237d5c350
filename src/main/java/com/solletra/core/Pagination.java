package com.solletra.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The page a list asks for next: limit items starting at offset. A list sets the offset to the
 * number of items it holds after each page arrives, and back to 0 to start over.
 */
public class Pagination implements Parcelable {

    private int limit;
    private int offset;

    public Pagination() {
        this(20);
    }

    public Pagination(int limit) {
        this.limit = limit;
    }

    private Pagination(Parcel in) {
        limit = in.readInt();
        offset = in.readInt();
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(limit);
        dest.writeInt(offset);
    }

    public static final Creator<Pagination> CREATOR = new Creator<Pagination>() {
        @Override
        public Pagination createFromParcel(Parcel source) {
            return new Pagination(source);
        }

        @Override
        public Pagination[] newArray(int size) {
            return new Pagination[size];
        }
    };
}
