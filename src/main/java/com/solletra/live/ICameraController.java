/*
 * Contract for a camera backend: setup with an id, context and preview layout, lifecycle, RTMP
 * streaming with a stream key, rotation and camera switching.
 */
package com.solletra.live;

import android.content.Context;
import android.widget.FrameLayout;

public interface ICameraController {
    void init(String id, Context context, FrameLayout layout);
    void destroy();

    void foreground();
    void background();
    void startStreaming(String rtmp, String streamKey);
    void stopStreaming();
    void setDisplayRotation(int rotation);

    void switchCamera();
}
