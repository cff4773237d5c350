/*
 * Keeps state across calls: mSequentialFailures counts unanswered polls, so the same instance must
 * serve every poll of one camera for the off detection to work. setUpdater must run first, because
 * call reads the command sender from that updater. Each call gathers the changed CameraFields in
 * one EnumSet and notifies once at the end.
 */
package com.torterex.wsdk.domain.camera.status;

import com.torterex.common.GPByteUtils;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyHttpStatusUpdater;

import java.util.EnumSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One status poll of a legacy camera per call(): reads its status block (camera/se), applies it
 * to the camera and notifies observers. The block: byte 0 the mode (a camera/CM value), byte 1 the
 * raw battery level, byte 2 non-zero while capturing. After 3 polls in a row without an answer
 * the camera counts as off.
 */
class UpdateStatusLegacy implements Callable<Void> {

    private final GoProCamera mCamera;
    /**
     * Reset to 0 by any usable answer.
     */
    private final AtomicInteger mSequentialFailures = new AtomicInteger(0);
    private LegacyHttpStatusUpdater mUpdater;

    UpdateStatusLegacy(GoProCamera camera) {
        mCamera = camera;
    }

    /**
     * Must be called before call().
     */
    void setUpdater(LegacyHttpStatusUpdater updater) {
        mUpdater = updater;
    }

    @Override
    public Void call() {
        EnumSet<CameraFields> changedFields = EnumSet.noneOf(CameraFields.class);
        LegacyCameraCommandSender sender = mUpdater.getCommandSender();
        byte[] status = sender.getCameraStatus();
        // A null answer, or one shorter than 3 bytes, counts as a failure.
        if (status == null || status.length < 3) {
            // Power is switched off only while the camera is on. So the third failure in a row
            // notifies once, and later failures change nothing until an answer resets the count.
            if (mSequentialFailures.incrementAndGet() >= 3 && mCamera.isCameraOn()) {
                mCamera.setCameraOn(false);
                changedFields.add(CameraFields.CameraPower);
            }
        } else {
            mSequentialFailures.set(0);
            // The helper gets an empty mode mapper and fresh atomics that are not kept after this
            // line; it is built only to run setAlwaysTrueStaii on changedFields.
            new StandardStatusCommand.StatusUpdateHelper(mCamera, ICameraModeMapper.EMPTY, new AtomicInteger(-1),
                    new AtomicReference<String>(), new AtomicInteger(0)).setAlwaysTrueStaii(changedFields);
            // The sender maps the unsigned first byte to a CameraModes value.
            CameraModes mode = sender.getMode(GPByteUtils.unsignedByteToInt(status[0]));
            if (mCamera.getMode() != mode) {
                mCamera.setMode(mode);
                changedFields.add(CameraFields.Mode);
            }
            // Read unsigned, so a byte of -56 gives 200 rather than a negative level.
            int battery = GPByteUtils.unsignedByteToInt(status[1]);
            if (mCamera.getCameraBatteryLevelRaw() != battery) {
                mCamera.setCameraBatteryLevel(battery);
                changedFields.add(CameraFields.BatteryLevelsAndTime);
            }
            boolean shutterOn = status[2] != 0;
            if (mCamera.isShutterOn() != shutterOn) {
                mCamera.setShutterOn(shutterOn);
                changedFields.add(CameraFields.General);
                changedFields.add(CameraFields.GeneralExtended);
            }
        }
        // notifyObservers runs only when a field changed, while notifyStatusObservers runs after
        // every poll, failed ones included.
        if (!changedFields.isEmpty()) {
            mCamera.notifyObservers(changedFields);
        }
        mCamera.notifyStatusObservers();
        return null;
    }
}
