/*
 * Holds one network connection outcome, built only through Builder. A builder starts as a failure
 * with code 20. setSuccess and setError overwrite the state, and add records a sender and a
 * factory for each network. build snapshots the builder into unmodifiable maps, so later builder
 * calls leave an earlier result unchanged.
 */
package com.torterex.wsdk.domain.camera.connect.model;

import android.support.v4.util.ArrayMap;

import com.torterex.common.GPCollectionUtils;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.status.IStatusUpdaterFactory;

import java.util.Collections;
import java.util.Map;

/**
 * What connecting over a network gave: on success the command sender and status updater factory
 * of each connected network, on failure a connection state code (GpConnectionStateEnum) and a
 * message.
 */
public class ConnectionResult {

    /** A failure that connected nothing. */
    public static final ConnectionResult EMPTY = new Builder().build();

    private final boolean mSuccess;
    private final int mErrorCode;
    private final String mErrorMessage;
    private final Map<GpNetworkType, ICameraCommandSender> mCommandSenders;
    private final Map<GpNetworkType, IStatusUpdaterFactory> mStatusUpdaterFactories;

    private ConnectionResult(Builder builder) {
        mSuccess = builder.mSuccess;
        mErrorCode = builder.mErrorCode;
        mErrorMessage = builder.mErrorMessage;
        // Each map is copied and then wrapped. A caller that tries to change a returned map gets
        // UnsupportedOperationException.
        mCommandSenders = Collections.unmodifiableMap(GPCollectionUtils.newArrayMap(builder.mCommandSenders));
        mStatusUpdaterFactories = Collections.unmodifiableMap(GPCollectionUtils.newArrayMap(builder.mStatusUpdaterFactories));
    }

    /**
     * The result has no senders, so connect only records it as the failure to report.
     */
    public static ConnectionResult createErrorResult(int errorCode, String errorMessage) {
        return new Builder().setError(errorCode, errorMessage).build();
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public Map<GpNetworkType, ICameraCommandSender> getCommandSenders() {
        return mCommandSenders;
    }

    public Map<GpNetworkType, IStatusUpdaterFactory> getStatusUpdaterFactories() {
        return mStatusUpdaterFactories;
    }

    public static class Builder {
        private boolean mSuccess;
        private int mErrorCode = 20; // CONNECT_FAILED
        private String mErrorMessage = "not connected";
        private final Map<GpNetworkType, ICameraCommandSender> mCommandSenders = new ArrayMap<>();
        private final Map<GpNetworkType, IStatusUpdaterFactory> mStatusUpdaterFactories = new ArrayMap<>();

        /**
         * The maps are left as they are. A success with no add calls gives empty maps, and if
         * every network does that, connect still fails with its "nothing to connect to" default.
         */
        public Builder setSuccess() {
            mSuccess = true;
            mErrorCode = 2; // CONNECTED
            mErrorMessage = "";
            return this;
        }

        /**
         * The last of setSuccess or setError wins; any senders already added stay.
         */
        public Builder setError(int errorCode, String errorMessage) {
            mSuccess = false;
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
            return this;
        }

        /**
         * Both maps are filled only here and always together, so their key sets stay equal. Adding
         * the same network type twice replaces both entries.
         */
        public Builder add(GpNetworkType networkType, ICameraCommandSender commandSender,
                           IStatusUpdaterFactory statusUpdaterFactory) {
            mCommandSenders.put(networkType, commandSender);
            mStatusUpdaterFactories.put(networkType, statusUpdaterFactory);
            return this;
        }

        /**
         * A builder can be built more than once, and each result is an independent snapshot.
         */
        public ConnectionResult build() {
            return new ConnectionResult(this);
        }
    }
}
