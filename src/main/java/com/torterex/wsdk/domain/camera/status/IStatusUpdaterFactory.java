package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;

/**
 * Makes a connection's status updater once the camera's definition is known.
 */
public interface IStatusUpdaterFactory {

    IStatusUpdater createStatusUpdater(CameraDefinition cameraDefinition);
}
