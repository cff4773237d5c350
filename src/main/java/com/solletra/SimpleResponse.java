package com.solletra;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a call that only reports how it went: {"error": CODE}, where "NO_ERRORS" means done.
 */
public class SimpleResponse {

    @SerializedName("error")
    private String error;

    public String getError() {
        return error;
    }
}
