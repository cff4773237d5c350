/*
 * Callback that CameraManager invokes after each openCamera call, even a failed one.
 */
package com.sg.evnotec;

public interface Publisher {
    void onCameraReady();
}
