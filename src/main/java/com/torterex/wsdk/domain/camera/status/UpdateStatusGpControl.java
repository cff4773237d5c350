/*
 * Polls the camera's gpControl HTTP status endpoint and applies the JSON answer to the shared
 * GoProCamera, then notifies its observers. Each call() makes one request and runs the inherited
 * on-state, status and settings update steps in that order. The overridden parseCameraStatusUpdate
 * hook sends status id 60 to the updater's poll interval. A timeout counter kept across calls
 * marks the camera off after three misses in a row. setUpdater must be called before call(),
 * because call() reaches the HTTP client through the updater.
 */
package com.torterex.wsdk.domain.camera.status;

import android.support.v4.util.ArrayMap;
import android.util.Pair;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater;
import com.torterex.wsdk.internal.GpConfiguration;

import java.net.SocketTimeoutException;
import java.util.EnumSet;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

class UpdateStatusGpControl extends HttpJsonStatusUpdateListener implements Callable<Void> {

    private static final String TAG = GpControlHttpStatusUpdater.TAG + "." + UpdateStatusGpControl.class.getSimpleName();

    private final GoProCamera mCamera;
    private final String mStatusUrl;
    /**
     * Not final and set after construction through setUpdater; it also receives the poll interval
     * taken from status 60.
     */
    private GpControlHttpStatusUpdater mUpdater;
    private final int mPollingIntervalOverrideMs;
    /**
     * Counts timeouts in a row across calls. Only a response resets it.
     */
    private final AtomicInteger mSequentialStatusTimeouts = new AtomicInteger(0);
    private final ICameraModeMapper mCameraModeMapper;

    UpdateStatusGpControl(GoProCamera camera, ICameraModeMapper modeMapper, String statusUrl) {
        mCamera = camera;
        mStatusUrl = statusUrl;
        mCameraModeMapper = modeMapper;
        mPollingIntervalOverrideMs = GpConfiguration.getInstance().getWifiStatusUpdaterPollingInterval();
    }

    public void setUpdater(GpControlHttpStatusUpdater updater) {
        mUpdater = updater;
    }

    @Override
    public Void call() throws Exception {
        // Built anew on each poll from the inherited mode group, camera time and sequential-stream
        // fields.
        StandardStatusCommand.StatusUpdateHelper statusUpdateHelper = new StandardStatusCommand.StatusUpdateHelper(mCamera, mCameraModeMapper, mModeGroup, mCameraTime, mSequentialStreamSupported);
        EnumSet<CameraFields> changedFields = EnumSet.noneOf(CameraFields.class);

        try {

            // mStatusUrl is a format pattern whose placeholder takes the camera IP address.
            String resolvedStatusUrl = String.format(Locale.US, mStatusUrl, mCamera.getIpAddress());
            Pair<byte[], Integer> response = mUpdater.getIHttpClient().sendGETHttpResponse(resolvedStatusUrl, 5000);
            // A response arrived, so the run of sequential timeouts is over
            mSequentialStatusTimeouts.set(0);

            // Now process the JSON response and update the camera object with status information
            statusUpdateHelper.setAlwaysTrueStaii(changedFields);
            // The body is decoded with the platform default charset. A body that is not a JSON
            // object throws, and the generic handler below logs it.
            JSONObject responseObj = new JSONObject(new String(response.first));
            updateCameraOnState(mCamera, changedFields, responseObj);
            updateCameraStatus(statusUpdateHelper, changedFields, responseObj);
            updateCameraSettings(mCamera, changedFields, responseObj);

        } catch (SocketTimeoutException e) {
            handleTimeout(mCamera);
        } catch (Exception e) {
            // Any failure other than a timeout is only logged, so call() always returns normally
            // with null.
            Log.v(TAG, "gpControl status failed, " + e.getMessage());
        } finally {
            // Runs even after a failure, so status observers hear about every poll. Field
            // observers are called only when at least one field changed.
            if (changedFields.size() > 0) {
                mCamera.notifyObservers(changedFields);
            }
            mCamera.notifyStatusObservers();
        }
        return null;
    }

    @Override
    protected void parseCameraStatusUpdate(StandardStatusCommand.StatusUpdateHelper statusUpdateHelper, EnumSet<CameraFields> changedFields, ArrayMap<String, Number> unprocessedStatusIds, JSONObject statusObj) {
        JsonStatusValueParser valueParser = new JsonStatusValueParser(statusObj);
        while (valueParser.parse()) {
            String name = valueParser.getStatusId();

            // special case of the value that controls polling
            if ("60".equals(name) && mUpdater != null) {
                // The default configuration value is -1, so the camera's own value is used unless
                // the configuration holds a positive override.
                if (mPollingIntervalOverrideMs > 0) {
                    // Configuration override of the polling interval.
                    mUpdater.setPollInterval(mPollingIntervalOverrideMs);
                } else {
                    int value = valueParser.getInt(0);
                    mUpdater.setPollInterval(value);
                }
            } else {
                statusUpdateHelper.processCameraStatusUpdate(changedFields, unprocessedStatusIds, valueParser.getStatusId(), valueParser);
            }
        }
    }
    
    /**
     * For example, a third, fourth and fifth timeout in a row each pass the count check, but the
     * power flag changes only once.
     */
    private void handleTimeout(GoProCamera camera) {
        // After 3 sequential timeouts on a camera network the camera is assumed to be off
        if (mSequentialStatusTimeouts.incrementAndGet() >= 3 &&
                mUpdater.isCurrentNetworkACamera()) {
            EnumSet<CameraFields> changedFields = EnumSet.noneOf(CameraFields.class);
            // Only an on-to-off change notifies, so later timeouts stay quiet.
            if (camera.isCameraOn()) {
                camera.setCameraOn(false);
                changedFields.add(CameraFields.CameraPower);
            }
            if (changedFields.size() > 0) {
                camera.notifyObservers(EnumSet.of(CameraFields.CameraPower));
            }
        }
    }
}
