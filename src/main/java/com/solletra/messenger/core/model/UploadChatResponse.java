/*
 * Gson-mapped upload reply carrying an error code, a url and a message id; isOk counts the upload
 * as successful only when error equals "NO_ERRORS".
 */
package com.solletra.messenger.core.model;

import com.google.gson.annotations.SerializedName;

public class UploadChatResponse {
    @SerializedName("error")
    private String error;
    @SerializedName("url")
    private String url;
    @SerializedName("id_msg")
    private String id;

    public String getError() {
        return error;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOk() {
        return error.equals("NO_ERRORS");
    }

    public String getId() {
        return id;
    }
}
