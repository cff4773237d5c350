/*
 * Holds one entry of the "debaters" array that Gson fills in VideoInfo: media and start ids, a
 * duration, RTMP and HLS stream URLs, and rotation changes. Only Gson sets the fields, except
 * rtmp_url, which also has a setter.
 */
package com.solletra.core.video;

import com.google.gson.annotations.SerializedName;

public class Debater {

    @SerializedName("idMedia")
    private long idMedia;

    @SerializedName("startID")
    private long startID;

    @SerializedName("duration")
    private int duration;

    @SerializedName("rtmp_url")
    private String rtmp_url;

    @SerializedName("hls_url")
    private String hls_url;

    @SerializedName("rotations")
    private VideoInfo.Rotation[] rotations;

    public long getStartID() {
        return startID;
    }

    public long getIdMedia() {
        return idMedia;
    }

    public String getRtmp_url() {
        return rtmp_url;
    }

    public void setRtmp_url(String rtmp_url) {
        this.rtmp_url = rtmp_url;
    }

    public String getHls_url() {
        return hls_url;
    }

    public VideoInfo.Rotation[] getRotations() {
        return rotations;
    }

    public int getDuration() {
        return duration;
    }

}
