package com.torterex.wsdk.domain.camera.connect;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The steps of one connection attempt, each with its time since the start, whether it succeeded
 * and a detail. Sent as a local broadcast for the app's diagnostics.
 */
public class ConnectionSetupLog {

    public static final String ACTION = "gopro.intent.action.CONNECTION_SETUP_LOG";
    public static final String EXTRA_LOG = "connection_setup_log";

    private final String mStart;
    private final String mEnd;
    private final List<String> mEvents;

    private ConnectionSetupLog(Builder builder) {
        mStart = builder.mStart;
        mEnd = builder.mEnd;
        mEvents = Collections.unmodifiableList(new ArrayList<>(builder.mEvents));
    }

    /**
     * One line per step: "[ms] EVENT: result detail", between the start and end lines.
     */
    public String toLogString() {
        StringBuilder sb = new StringBuilder("start: ").append(mStart).append('\n');
        for (String event : mEvents) {
            sb.append(event).append('\n');
        }
        return sb.append("end: ").append(mEnd).toString();
    }

    public void sendBroadcast(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_LOG, toLogString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static class Builder {
        private String mStart = "";
        private String mEnd = "";
        private long mStartMs = SystemClock.elapsedRealtime();
        private final List<String> mEvents = new ArrayList<>();

        /**
         * @param start what is being set up, e.g. "CONNECT"
         */
        public Builder setStart(String start) {
            mStart = start;
            mStartMs = SystemClock.elapsedRealtime();
            return this;
        }

        public Builder addEvent(String event, boolean success, String detail) {
            return addEvent(event, success ? "OK" : "FAILED", detail);
        }

        /**
         * @param result the outcome of the step, e.g. an error name
         */
        public Builder addEvent(String event, String result, String detail) {
            mEvents.add(String.format(Locale.US, "[%d] %s: %s %s",
                    SystemClock.elapsedRealtime() - mStartMs, event, result, detail == null ? "" : detail));
            return this;
        }

        /**
         * @param end the final connection state
         */
        public Builder setEnd(String end) {
            mEnd = end;
            return this;
        }

        public ConnectionSetupLog create() {
            return new ConnectionSetupLog(this);
        }
    }
}
