package com.torterex.wsdk.domain.camera;

import com.torterex.wsdk.domain.camera.constants.CameraFields;

import java.util.EnumSet;

/**
 * Told about changes to a GoProCamera's state; register with GoProCamera#registerObserver.
 */
public interface ICameraObserver {

    /**
     * @param changedFields the groups of camera state that changed
     */
    void onDataChanged(GoProCamera camera, CameraFacade facade, EnumSet<CameraFields> changedFields);
}
