/*
 * Gson model that holds only the error string read from a response.
 */
package com.solletra.live;

import com.google.gson.annotations.Expose;

public class SimpleCallback {

    @Expose
    private String error;

    public String getError() {
        return error;
    }
}
