package com.solletra.messenger.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of room/publish: {"error": CODE}, where "OK" or "NO_ERRORS" means the message was taken.
 */
public class SendMessageResponse {
    @SerializedName("error")
    private String error;

    public boolean isOk() {
        return "OK".equals(error) || "NO_ERRORS".equals(error);
    }

    /**
     * The code wrapped so that it can be logged as a message.
     */
    public ErrorMessage getError() {
        return new ErrorMessage(error);
    }

    public static class ErrorMessage {
        private final String message;

        ErrorMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
