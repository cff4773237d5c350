/*
 * Handles each JSON status payload pushed by the HTTP updater. It parses the text, then applies
 * the shutdown-pending state, the status values and the settings to the camera, in that order, and
 * reports what changed. The mode group, camera time and stream-support holders from the base class
 * go into every new helper, so those values carry over between payloads.
 */
package com.torterex.wsdk.domain.camera.status;

import android.support.v4.util.ArrayMap;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.network.wifi.AsyncHttpStatusUpdater;

import java.util.EnumSet;

import org.json.JSONObject;

class AsyncHttpStatusUpdateListener extends HttpJsonStatusUpdateListener implements
        AsyncHttpStatusUpdater.EventsListener {
    private static final String TAG = AsyncHttpStatusUpdateListener.class.getSimpleName();

    private final ICameraModeMapper mCameraModeMapper;
    private final GoProCamera mCamera;

    AsyncHttpStatusUpdateListener(GoProCamera camera, ICameraModeMapper cameraModeMapper) {
        mCamera = camera;
        mCameraModeMapper = cameraModeMapper;
    }

    @Override
    public void onReceive(String jsonPayload) {
        Log.d(TAG, jsonPayload);

        // A new helper is built for every payload, but it shares the base-class holders, so only
        // those three values persist between calls.
        StandardStatusCommand.StatusUpdateHelper statusUpdateHelper =
                new StandardStatusCommand.StatusUpdateHelper(mCamera, mCameraModeMapper, mModeGroup, mCameraTime,
                        mSequentialStreamSupported);
        EnumSet<CameraFields> changedFields = EnumSet.noneOf(CameraFields.class);
        try {
            // Runs before the JSON is parsed, so the fields it marks are still reported when the
            // payload is malformed.
            statusUpdateHelper.setAlwaysTrueStaii(changedFields);
            JSONObject responseObj = new JSONObject(jsonPayload);
            // ON state (pending power off), if exists
            updateCameraOnState(mCamera, changedFields, responseObj);
            // status
            updateCameraStatus(statusUpdateHelper, changedFields, responseObj);
            // settings
            updateCameraSettings(mCamera, changedFields, responseObj);
        } catch (Exception ex) {
            Log.e(TAG, "async gpControl status failed, " + ex.getMessage());
        } finally {
            // Runs even after a parse failure, so changes applied before the error still reach
            // observers. Field observers hear only when something changed; status observers hear
            // on every payload.
            if (changedFields.size() > 0) {
                mCamera.notifyObservers(changedFields);
            }
            mCamera.notifyStatusObservers();
        }
    }

    @Override
    protected void parseCameraStatusUpdate(StandardStatusCommand.StatusUpdateHelper statusUpdateHelper,
            EnumSet<CameraFields> changedFields, ArrayMap<String, Number> unprocessedStatusIds, JSONObject statusObj) {
        // Status ids are visited in the JSON object's key order, one per parse call, and the
        // parser itself is passed along so the helper can read the value in the type it needs.
        JsonStatusValueParser valueParser = new JsonStatusValueParser(statusObj);
        while (valueParser.parse()) {
            statusUpdateHelper.processCameraStatusUpdate(changedFields, unprocessedStatusIds, valueParser.getStatusId(),
                    valueParser);
        }
    }
}
