/*
 * Base for listeners that apply a JSON status reply to the camera. The three update methods each
 * read one optional top-level object of the parsed reply and add to the caller's changedFields
 * set. Status parsing is left to the subclass, which can walk the entries with
 * JsonStatusValueParser.
 */
package com.torterex.wsdk.domain.camera.status;

import android.support.v4.util.ArrayMap;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraFields;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class HttpJsonStatusUpdateListener {
    private static final String TAG = HttpJsonStatusUpdateListener.class.getSimpleName();

    /**
     * Hold the mode group, camera time and stream-support values between replies; subclasses pass
     * them into each StatusUpdateHelper.
     */
    final AtomicInteger mModeGroup = new AtomicInteger(-1);
    final AtomicReference<String> mCameraTime = new AtomicReference<>("%00%00%00%00%00%00");
    final AtomicInteger mSequentialStreamSupported = new AtomicInteger(0);

    /**
     * Get camera on/off status from JSONObject response
     */
    void updateCameraOnState(GoProCamera camera, EnumSet<CameraFields> changedFields, JSONObject responseObj)
            throws JSONException {
        JSONObject state = responseObj.optJSONObject("state");
        if (state != null) {
            // Only a true shutdown_pending turns the camera off. A missing state object, or a
            // false or absent flag, leaves the power state untouched.
            boolean shutdown = state.optBoolean("shutdown_pending");
            if (shutdown) {
                camera.setCameraOn(false);
                changedFields.add(CameraFields.CameraPower);
            }
        }
    }

    void updateCameraStatus(StandardStatusCommand.StatusUpdateHelper statusUpdateHelper,
            EnumSet<CameraFields> changedFields, JSONObject responseObj) {
        // The map is created per call and dropped afterwards, so nothing in it carries over to the
        // next reply.
        ArrayMap<String, Number> unprocessedStatusIds = new ArrayMap<>();

        JSONObject status = responseObj.optJSONObject("status");
        if (status == null) {
            Log.v(TAG, "Status not found");
        } else {
            parseCameraStatusUpdate(statusUpdateHelper, changedFields, unprocessedStatusIds,
                    status);
        }
    }

    void updateCameraSettings(GoProCamera camera, EnumSet<CameraFields> changedFields,
            JSONObject responseObj) throws Exception {
        ArrayMap<String, Number> settings = new ArrayMap<>();

        JSONObject settingsObj = responseObj.optJSONObject("settings");
        if (settingsObj == null) {
            Log.v(TAG, "Settings not found");
        } else {
            // An empty settings object gives a length of zero, so the loop never reads names,
            // which org.json returns as null in that case.
            JSONArray names = settingsObj.names();
            for (int i = 0, length = settingsObj.length(); i < length; i++) {
                String name = names.getString(i);
                // Values that cannot be read as an int are stored as 0.
                settings.put(name, settingsObj.optInt(name, 0));
            }
        }

        // updateSettings is still called, with an empty map, when the reply has no settings.
        if (camera.updateSettings(settings, changedFields)) {
            changedFields.add(CameraFields.General);
            changedFields.add(CameraFields.GeneralExtended);
        }
    }

    protected abstract void parseCameraStatusUpdate(StandardStatusCommand.StatusUpdateHelper statusUpdateHelper,
            EnumSet<CameraFields> changedFields, ArrayMap<String, Number> unprocessedStatusIds, JSONObject statusObj);

    /**
     * Walks a status object key by key. parse advances an index that starts at -1, so the first
     * call selects key 0 and a call past the last key returns false. The getters read the current
     * key's value and use the caller's default when it is missing or not convertible.
     */
    static class JsonStatusValueParser implements StandardStatusCommand.IStatusValueParser {
        private final JSONObject mStatus;
        private int mCurrentIndex;

        JsonStatusValueParser(JSONObject status) {
            mStatus = status;
            mCurrentIndex = -1;
        }

        @Override
        public int getInt(int defaultValue) {
            return mStatus.optInt(getStatusId(), defaultValue);
        }

        @Override
        public String getString(String defaultValue) {
            return mStatus.optString(getStatusId(), defaultValue);
        }

        @Override
        public long getLong(long defaultValue) {
            return mStatus.optLong(getStatusId(), defaultValue);
        }

        public boolean parse() {
            mCurrentIndex++;
            return mCurrentIndex < mStatus.length();
        }

        public String getStatusId() {
            String statusId = "";
            try {
                // If the lookup throws, the error is logged and an empty id is returned.
                statusId = mStatus.names().getString(mCurrentIndex);
            } catch (JSONException je) {
                android.util.Log.e(TAG, "getStatusId(): error", je);
            }
            return statusId;
        }
    }
}
