/*
 * Holds a live-stream reply parsed by Gson, mapping the JSON keys rtmpUrl, idLive and error onto
 * fields.
 */
package com.solletra.live;

import com.google.gson.annotations.SerializedName;

public class LiveResponse {

    @SerializedName("rtmpUrl")
    private String url;

    @SerializedName("idLive")
    private long id;

    @SerializedName("error")
    private String error;

    public String getUrl() {
        return url;
    }

    public long getId() {
        return id;
    }

    public String getError() {
        return error;
    }

    /**
     * False only when error is exactly LIVE_ENDED. No error, or any other error text, counts as
     * ok.
     */
    public boolean isOk() {
        return error == null || !error.equals("LIVE_ENDED");
    }
}
