/*
 * Gson model for one page of heart counts stamped with a time, sortable by that time.
 */
package com.solletra.player;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Model for hearts data on each page.
 */
public class HeartsPage implements Comparable {

    @SerializedName("time")
    private int time;

    @SerializedName("data")
    private Heart[] data;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Heart[] getData() {
        return data;
    }

    public void setData(Heart[] data) {
        this.data = data;
    }

    public static class Heart {
        /**
         * Amount of hearts
         */
        @SerializedName("num")
        int num = 0;

        public int getNum() {
            return num;
        }
    }

    @Override
    public int compareTo(@NonNull Object other) {
        // Sorts pages by ascending time: it returns 1 when this page's time is greater, 0 when
        // equal and -1 otherwise, so times 5 against 3 give 1. The argument is cast, so anything
        // but a HeartsPage throws ClassCastException.
        return ((HeartsPage) other).getTime() < getTime() ? 1 : (((HeartsPage) other).getTime() == getTime() ? 0 : -1);
    }
}
