/*
 * Keeps one GpRadioInfo per supported network type, fixed at construction, and answers lookups and
 * enable changes for those types.
 */
package com.torterex.wsdk.domain.camera.status;

import android.support.v4.util.ArrayMap;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.util.EnumSet;
import java.util.Map;

public class RadioInfoState implements IRadioInfoState {
    private final Map<GpNetworkType, GpRadioInfo> mRadioInfo = new ArrayMap<>();

    /**
     * Each type in the set gets a fresh entry whose state is -1 and whose enabled flag is false.
     */
    public RadioInfoState(EnumSet<GpNetworkType> supportedRadios) {
        for (GpNetworkType radio : supportedRadios) {
            mRadioInfo.put(radio, new GpRadioInfo(radio));
        }
    }

    /**
     * @return The radio info for the given network type, unless networkType is not supported, in which case returns {@link GpRadioInfo#UNKNOWN}.
     */
    @Override
    public GpRadioInfo getRadioInfo(GpNetworkType networkType) {
        // An unsupported type gets the shared UNKNOWN instance rather than null.
        return !mRadioInfo.containsKey(networkType) ? GpRadioInfo.UNKNOWN
                : mRadioInfo.get(networkType);
    }

    @Override
    public boolean setRadioEnabled(GpNetworkType networkType, boolean isEnabled) {
        // Returns false for an unsupported type; otherwise returns true only when the flag
        // actually changed.
        return mRadioInfo.containsKey(networkType) ? mRadioInfo.get(networkType)
                .setIsEnabled(isEnabled) : false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Prints one line per supported radio with its enabled flag.
        for (GpNetworkType networkType : mRadioInfo.keySet()) {
            sb.append(networkType).append(" - ").append(mRadioInfo.get(networkType).isEnabled())
                    .append("\n");
        }

        return sb.toString();
    }
}
