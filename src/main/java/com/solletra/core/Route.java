package com.solletra.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which home tab a screen was opened from (0 feed, 1 explore, 2 search, 3 profile). It travels as
 * the "ROUTE" extra or argument, so a screen opened elsewhere can bring the user back to that tab.
 */
public class Route implements Parcelable {

    private final int tabId;

    public Route(int tabId) {
        this.tabId = tabId;
    }

    private Route(Parcel in) {
        tabId = in.readInt();
    }

    public int getTabId() {
        return tabId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tabId);
    }

    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel source) {
            return new Route(source);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
}
