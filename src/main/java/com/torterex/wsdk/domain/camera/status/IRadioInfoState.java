package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.GpNetworkType;

public interface IRadioInfoState {
    /**
     * EMPTY keeps no state: every call returns a new GpRadioInfo, so enabling never sticks and
     * setRadioEnabled always reports no change.
     */
    IRadioInfoState EMPTY = new IRadioInfoState() {

        @Override
        public GpRadioInfo getRadioInfo(GpNetworkType networkType) {
            return new GpRadioInfo(networkType);
        }

        @Override
        public boolean setRadioEnabled(GpNetworkType networkType, boolean isEnabled) {
            return false;
        }
    };

    /**
     * @return The radio info for the given network type.
     */
    GpRadioInfo getRadioInfo(GpNetworkType networkType);

    /**
     * @return true if the enabled state changed
     */
    boolean setRadioEnabled(GpNetworkType networkType, boolean isEnabled);
}
