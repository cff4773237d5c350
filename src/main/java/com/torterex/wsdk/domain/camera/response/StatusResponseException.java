/*
 * Exception carrying a numeric status read from the "status" field of a JSON reply, with -1 used
 * for a missing field or no input.
 */
package com.torterex.wsdk.domain.camera.response;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusResponseException extends Exception {
    /**
     * The same object is returned on every createFailedResponse call, so calling fill on it
     * changes the status seen by every holder.
     */
    private static final StatusResponseException FAIL = new StatusResponseException(-1);

    public static StatusResponseException createFailedResponse() {
        return FAIL;
    }

    private int mStatus;

    public StatusResponseException() {
        this(-1);
    }

    public StatusResponseException(int status) {
        // The message is fixed from the status given here; a later fill changes mStatus but not
        // this message.
        super("status: " + status);
        mStatus = status;
    }

    /**
     * Normally updates this exception's status and returns this: null input sets -1, {"status":3}
     * sets 3, and JSON without the field sets -1. Malformed JSON leaves mStatus unchanged and
     * returns the shared failed instance instead, so callers must use the return value rather than
     * the receiver.
     */
    public StatusResponseException fill(final String jsonString) {
        StatusResponseException response = this;
        StatusResponseException result = StatusResponseException.createFailedResponse();
        if (jsonString == null) {
            mStatus = -1;
        } else {
            try {
                mStatus = new JSONObject(jsonString).optInt("status", -1);
            } catch (JSONException ex) {
                response = result;
            }
        }
        return response;
    }

    public int getStatus() {
        return mStatus;
    }

}
