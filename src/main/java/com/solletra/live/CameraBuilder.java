/*
 * Returns a GoPro controller when isGoPro is true, otherwise the device camera controller.
 */
package com.solletra.live;

import com.solletra.live.camera.CameraController;
import com.solletra.live.gopro.GoProController;

public class CameraBuilder {
    public static ICameraController build(Boolean isGoPro) {
        // Unboxing a null flag throws NullPointerException.
        if (isGoPro) {
            return new GoProController();
        } else {
            return new CameraController();
        }
    }
}
