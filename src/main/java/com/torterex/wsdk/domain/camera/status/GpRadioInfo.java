/*
 * Holds one radio's network type, a state number that starts at -1, and an enabled flag that
 * starts false.
 */
package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.util.concurrent.atomic.AtomicBoolean;

public class GpRadioInfo {
    /**
     * Shared instance returned for network types that have no radio entry.
     */
    public static final GpRadioInfo UNKNOWN = new GpRadioInfo(GpNetworkType.UNKNOWN);

    private GpNetworkType mNetworkType;
    private int mRadioState;
    private final AtomicBoolean mIsEnabled = new AtomicBoolean();

    public GpRadioInfo(GpNetworkType networkType) {
        mNetworkType = networkType;
        mRadioState = -1;
        mIsEnabled.set(false);
    }

    public synchronized int getRadioState() {
        return mRadioState;
    }

    public boolean isEnabled() {
        return mIsEnabled.get();
    }

    /*package*/ synchronized void setRadioState(int radioState) {
        mRadioState = radioState;
    }

    /*package*/ boolean setIsEnabled(boolean isEnabled) {
        // Returns true only when the flag actually changed; setting it to its current value
        // returns false.
        return mIsEnabled.getAndSet(isEnabled) != isEnabled;
    }

}
