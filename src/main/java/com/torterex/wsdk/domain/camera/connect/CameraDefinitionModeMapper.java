/*
 * Answers ICameraModeMapper lookups from copies of the mode tables parsed out of settings.json. A
 * mode missing from a table gives ModeGroup.Unknown or (-1, -1). Reverse lookups by values or by
 * group scan the entries in order.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.support.v4.util.ArrayMap;
import android.util.Pair;

import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.setting.parser.SettingParser;

import java.util.Map;

/**
 * Maps modes with the table the camera's settings.json gives: each mode's group, group value and
 * sub mode value.
 */
class CameraDefinitionModeMapper implements ICameraModeMapper {

    private final Map<CameraModes, CameraModes.ModeGroup> mModeGroups = new ArrayMap<>();
    private final Map<CameraModes, Pair<Integer, Integer>> mModeValues = new ArrayMap<>();

    CameraDefinitionModeMapper(SettingParser.SettingParseResults settings) {
        // Either table may be absent from the parse results. Its map then stays empty, and every
        // lookup that uses it falls back to its default.
        if (settings.ModeGroups != null) {
            mModeGroups.putAll(settings.ModeGroups);
        }
        if (settings.ModeValues != null) {
            mModeValues.putAll(settings.ModeValues);
        }
    }

    @Override
    public CameraModes.ModeGroup getModeGroup(CameraModes mode) {
        CameraModes.ModeGroup group = mModeGroups.get(mode);
        return group == null ? CameraModes.ModeGroup.Unknown : group;
    }

    @Override
    public Pair<Integer, Integer> getModeValue(CameraModes mode) {
        Pair<Integer, Integer> value = mModeValues.get(mode);
        return value == null ? new Pair<>(-1, -1) : value;
    }

    @Override
    public CameraModes readModeFromValues(int groupValue, int subModeValue) {
        // The first entry whose group and sub mode values both match wins. Values that no mode has
        // give Unknown.
        for (Map.Entry<CameraModes, Pair<Integer, Integer>> entry : mModeValues.entrySet()) {
            if (entry.getValue().first == groupValue && entry.getValue().second == subModeValue) {
                return entry.getKey();
            }
        }
        return CameraModes.Unknown;
    }

    @Override
    public int getGroupValue(CameraModes.ModeGroup group) {
        // The group's value is taken from the first mode found in that group. For example, a Photo
        // mode mapped to (1, 2) gives 1. A mode in the group that has no value entry gives -1
        // through getModeValue's default.
        for (Map.Entry<CameraModes, CameraModes.ModeGroup> entry : mModeGroups.entrySet()) {
            if (entry.getValue() == group) {
                return getModeValue(entry.getKey()).first;
            }
        }
        return -1;
    }
}
