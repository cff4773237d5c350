/*
 * Immutable set of stream settings for one camera, filled from a Builder whose fields carry
 * defaults: empty camera guid, the common camera host, LTP on, the configured datagram size, a
 * download buffer derived from it, zero buffering threshold and no video PIDs. equals, hashCode
 * and toString cover the six scalar fields; videoPids takes no part in any of them.
 */
package com.torterex.wsdk.streaming;

import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPCommon;
import com.torterex.wsdk.internal.GpConfiguration;

public class StreamConfiguration {
    public final String cameraGuid;
    public final String serverIp;
    public final boolean useLtp;
    public final int maxLtpDatagramSize;
    public final int downloadBufferSize;
    public final long bufferingThresholdUs;
    public final int[] videoPids;
    private static final String TAG = StreamConfiguration.class.getSimpleName();

    private StreamConfiguration(Builder builder) {
        cameraGuid = builder.mCameraGuid;
        serverIp = builder.mServerIp;
        useLtp = builder.mUseLtp;
        maxLtpDatagramSize = builder.mMaxLtpDatagramSize;
        downloadBufferSize = builder.mDownloadBufferSize;
        bufferingThresholdUs = builder.mBufferingThresholdUs;
        // Holds the builder's array itself, not a copy.
        videoPids = builder.mVideoPids;
    }

    @Override
    public boolean equals(Object o) {
        // Null gives false and identity gives true without logging; every other comparison logs
        // both sides.
        boolean isEqual = false;
        if (o != null) {
            if (this == o) {
                isEqual = true;
            } else {
                Log.d(TAG, "this: " + toString());
                Log.d(TAG, "other: " + o.toString());
                if (!(o instanceof StreamConfiguration)) {
                    Log.w(TAG, "equals: other not of type StreamConfiguration");
                } else {
                    StreamConfiguration other = ((StreamConfiguration) o);
                    // TextUtils.equals treats two null strings as equal.
                    isEqual = TextUtils.equals(other.cameraGuid, cameraGuid) &&
                            TextUtils.equals(other.serverIp, serverIp) &&
                            other.useLtp == useLtp &&
                            other.maxLtpDatagramSize == maxLtpDatagramSize &&
                            other.downloadBufferSize == downloadBufferSize &&
                            other.bufferingThresholdUs == bufferingThresholdUs;
                }
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + cameraGuid.hashCode();
        result = 31 * result + serverIp.hashCode();
        result = 31 * result + (useLtp ? 1 : 0);
        result = 31 * result + maxLtpDatagramSize;
        result = 31 * result + downloadBufferSize;
        // Folds the 64-bit threshold into an int by XORing its high and low halves.
        result = 31 * result + (int) (bufferingThresholdUs ^ (bufferingThresholdUs >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "camguid/serverip/useltp/maxdgramsize/dlbufsize/vidsampbufsize/bufthresh/sliceen,"
                + cameraGuid + "," + serverIp + "," + useLtp + "," + maxLtpDatagramSize + ","
                + downloadBufferSize + "," + bufferingThresholdUs;
    }

    /**
     * Stream Configuration Builder
     */
    public static class Builder {
        String mCameraGuid = "";
        String mServerIp = GPCommon.CAMERA_HOST;
        boolean mUseLtp = true;
        int mMaxLtpDatagramSize = GpConfiguration.getInstance().getMaxLtpDatagramSize();
        /**
         * Rounds 128 KiB down to a whole number of datagrams; for a size of 1500, 131072 / 1500 =
         * 87 and 87 * 1500 = 130500. This relies on mMaxLtpDatagramSize being set on the line
         * above, since field initializers run in order.
         */
        int mDownloadBufferSize = (128 * 1024) / mMaxLtpDatagramSize * mMaxLtpDatagramSize;
        long mBufferingThresholdUs;
        int[] mVideoPids = new int[0];

        public Builder() {
            Log.d(TAG, "maxdgsize/dlbufsize," + mMaxLtpDatagramSize + "," + mDownloadBufferSize);
        }

        public StreamConfiguration build() {
            return new StreamConfiguration(this);
        }
    }
}
