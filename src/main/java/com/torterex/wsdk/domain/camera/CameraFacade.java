package com.torterex.wsdk.domain.camera;

import android.content.Context;

import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.constants.CameraModes;

import java.util.Locale;

/**
 * Simplified camera wrapper based on GoProCamera
 */
public class CameraFacade {

    public static final String TAG = CameraFacade.class.getSimpleName();

    private GoProCamera mCamera;
    private Context mContext;
    private final String mFull;
    private final String mSdError;
    private final String mNoCard;
    private CameraBatteryHelper mCameraBatteryHelper;

    public CameraFacade(Context context, GoProCamera camera) {
        this.mCamera = camera;
        mContext = context;
        mFull = mContext.getString(R.string.sd_card_full);
        mSdError = mContext.getString(R.string.sd_card_error);
        mNoCard =  mContext.getString(R.string.no_sd_card);
        // The helper reads the same camera, so battery answers always follow this facade's camera.
        mCameraBatteryHelper = new CameraBatteryHelper(camera);
    }

    /**
     * @return true if still capturing
     */
    public boolean isShutterOn() {
        return mCamera.isShutterOn();
    }

    /**
     * @return the active mode on the camera
     */
    public CameraModes getMode() {
        return mCamera.getMode();
    }

    public boolean isCameraReadyForPreview() {
        return mCamera.isCommandAvailable("GPCAMERA_PREVIEW_ENABLED")
                && mCamera.isCameraAttached()
                && mCamera.isCameraReady()
                && mCamera.isBOSSReady()
                && mCamera.isCameraOn();
    }

    /**
     * Basic check for whether the shutter button is available.
     * @return true if camera is ready to shoot, false otherwise
     */
    public boolean isShutterAvailable() {

        // While the camera is busy, the shutter stays available only in the timed and continuous
        // modes listed below.
        return
                mCamera != null &&
                mCamera.isCommandAvailable("GPCAMERA_SHUTTER")
                && mCamera.isCameraAttached()
                && mCamera.isBOSSReady()
                && mCamera.isCameraOn()
                && !isSDFull()
                && !isSDMissing()
                && (!isCameraBusy()
                    || mCamera.getMode() == CameraModes.SelfTimer
                    || mCamera.getMode() == CameraModes.TimeLapse
                    || mCamera.getMode() == CameraModes.NightLapse
                    || mCamera.getMode() == CameraModes.VideoTimeLapse
                    || mCamera.getMode() == CameraModes.ContinuousShot
                    || mCamera.getMode() == CameraModes.VideoPlusPhoto
                    );
    }

    public boolean isCameraBusy() {
        final CameraModes mode = mCamera.getMode();

        CameraModes.ModeGroup group = mCamera.getModeGroup(mode);

        // Busy status only counts for the multi-shot and photo groups
        boolean isGroupMatches = group == CameraModes.ModeGroup.Multishot ||
                group == CameraModes.ModeGroup.Photo;

        // A busy camera in a group other than Multishot or Photo is reported as not busy here.
        return mCamera.isCameraBusy() && isGroupMatches;
    }

    /**
     * @return - indicates if controls are accessible to modify settings
     */
    public boolean isControlsAvailable() {
        // This uses the camera's own busy flag, not isCameraBusy() above. Any busy state blocks
        // controls, whatever the mode group.
        return mCamera.isCameraAttached()
                && mCamera.isBOSSReady()
                && mCamera.isCameraOn()
                && !mCamera.isShutterOn()
                && !mCamera.isCameraBusy()
                && !mCamera.is3dCamerasIncompatible();
    }

    /**
     * Convenience method to determine if media controls are available for use
     */
    public boolean isMediaAvailable() {
        return isControlsAvailable()
                && (!isSDMissing())
                && mCamera.isCommandAvailable("GPCAMERA_MEDIA_LIST");
    }

    public boolean isSDMissing() {
        return mCamera.isSdMissing();
    }

    public boolean isSDFull() {
        return mCamera.isSdFull();
    }

    public boolean isCameraCharging() {
        return mCameraBatteryHelper.isCharging();
    }

    /**
     * @return one of:
     * - "Charging (XX%)" or "XX%" for Hero2 cameras
     * - the localized charging text
     * - "XX%" percentage value of battery
     * - the localized unknown text if no information could be resolved
     */
    public String getCameraBatteryText() {

        String returnVal;

        // Model 1 is the one CameraBatteryHelper treats as Hero2. This path never shows the
        // localized charging or unknown text.
        if (mCamera.getModel() == 1) {
            returnVal = getCameraBatteryTextHero2();
        } else {
            if (isCameraCharging()) {
                returnVal = mContext.getString(R.string.charging);
            } else {
                // When no fine-grained value exists, this is a band top such as 40 or 70, not a
                // measured percent.
                int batteryLevelPercent = mCameraBatteryHelper.getCameraBatteryLevelPercentage();
                if (batteryLevelPercent >= 0) {
                    // Locale.US keeps the digits ASCII whatever the device locale.
                    returnVal = String.format(Locale.US, "%d%%", batteryLevelPercent);
                } else {
                    returnVal = mContext.getString(R.string.unknown);
                }
            }
        }

        return returnVal;
    }

    /**
     * Battery text for Hero2 cameras; the high bit of the raw level marks charging.
     */
    private String getCameraBatteryTextHero2() {
        int batteryLevelRaw = mCamera.getCameraBatteryLevelRaw();

        String query;
        int batteryPercent = batteryLevelRaw;

        // Raw 0x85 (133) reads as "Charging (5%)". Without the bit, the raw value is printed
        // unchanged.
        if ((batteryLevelRaw & 0x80) != 0) {
            batteryPercent = (batteryLevelRaw & 0x7F);
            query = String.format(Locale.US, "Charging (%d%%)", batteryPercent);
        } else {
            query = String.format(Locale.US, "%d%%", batteryPercent);
        }

        return query;
    }


}
