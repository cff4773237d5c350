package com.solletra.core.video;

import com.google.gson.annotations.SerializedName;

/**
 * Processing state of an uploaded video (contents/video/state/{id}): progress in percent, 100 when
 * it can be played, and the server's status text.
 */
public class VideoStatus {

    @SerializedName("progress")
    private int progress;
    @SerializedName("status")
    private String status;

    public int getProgress() {
        return progress;
    }

    public String getStatus() {
        return status;
    }
}
