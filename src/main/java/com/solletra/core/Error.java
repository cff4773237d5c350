/*
 * Wraps a server error code; isOk treats either OK or NO_ERRORS as success.
 */
package com.solletra.core;

import com.google.gson.annotations.SerializedName;

public class Error {

    @SerializedName("error")
    private String error;

    public String getError() {
        return error;
    }

    public boolean isOk() {
        return error.equals("OK") || error.equals("NO_ERRORS");
    }
}
