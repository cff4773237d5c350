package com.torterex.wsdk.domain.camera;

import android.util.Pair;

import com.torterex.wsdk.domain.camera.constants.CameraModes;

/**
 * Translates between CameraModes and the (mode group, sub mode) values a camera model uses.
 */
public interface ICameraModeMapper {

    /** Knows no mode: every lookup answers Unknown or -1. */
    ICameraModeMapper EMPTY = new ICameraModeMapper() {
        @Override
        public CameraModes.ModeGroup getModeGroup(CameraModes mode) {
            return CameraModes.ModeGroup.Unknown;
        }

        @Override
        public Pair<Integer, Integer> getModeValue(CameraModes mode) {
            return new Pair<>(-1, -1);
        }

        @Override
        public CameraModes readModeFromValues(int groupValue, int subModeValue) {
            return CameraModes.Unknown;
        }

        @Override
        public int getGroupValue(CameraModes.ModeGroup group) {
            return -1;
        }
    };

    CameraModes.ModeGroup getModeGroup(CameraModes mode);

    /**
     * @return (mode group value, sub mode value), or (-1, -1) for a mode the camera lacks
     */
    Pair<Integer, Integer> getModeValue(CameraModes mode);

    /**
     * @return the mode with these values, or CameraModes.Unknown
     */
    CameraModes readModeFromValues(int groupValue, int subModeValue);

    /**
     * @return the camera's value for the group, or -1
     */
    int getGroupValue(CameraModes.ModeGroup group);
}
