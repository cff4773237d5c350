package com.torterex.wsdk.domain.camera;

import com.torterex.wsdk.domain.camera.status.GpRadioInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cameras the app is connected to, looked up by guid. A camera is added when a connection is
 * made (GpCameraConnector) and removes itself in GoProCamera#finish.
 */
public class CameraCollection {

    private static final CameraCollection INSTANCE = new CameraCollection();

    private final List<GoProCamera> mCameras = new CopyOnWriteArrayList<>();

    public static CameraCollection getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the camera unless one with the same guid is already held.
     */
    public void add(GoProCamera camera) {
        synchronized (mCameras) {
            if (!mCameras.contains(camera)) {
                mCameras.add(camera);
            }
        }
    }

    public void remove(GoProCamera camera) {
        mCameras.remove(camera);
    }

    /**
     * @return the camera with this guid, or null (also for a null guid)
     */
    public GoProCamera get(String guid) {
        if (guid != null) {
            for (GoProCamera camera : mCameras) {
                if (guid.equals(camera.getGuid())) {
                    return camera;
                }
            }
        }
        return null;
    }

    /**
     * @return the cameras whose radio of this type is connected
     */
    public List<GoProCamera> getConnectedCameras(GpNetworkType networkType) {
        List<GoProCamera> connected = new ArrayList<>();
        for (GoProCamera camera : mCameras) {
            GpRadioInfo radio = camera.getRadioInfo(networkType);
            if (radio != null && radio.getRadioState() == 2) { // connected
                connected.add(camera);
            }
        }
        return connected;
    }
}
