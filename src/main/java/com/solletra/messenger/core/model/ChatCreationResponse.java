/*
 * Gson-mapped holder that exposes the single "result" string of a JSON reply.
 */
package com.solletra.messenger.core.model;

import com.google.gson.annotations.SerializedName;

public class ChatCreationResponse {
    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }
}
