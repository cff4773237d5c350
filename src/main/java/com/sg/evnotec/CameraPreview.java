package com.sg.evnotec;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera's preview surface, added by {@link PublisherImpl#initPublisher} to the caller's
 * ViewGroup. Once the surface exists the camera draws into it and the preview starts; when it goes
 * away the camera is detached from it.
 */
class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final CameraManager mCameraManager;

    CameraPreview(Context context, CameraManager cameraManager, Publisher publisher) {
        super(context);
        mCameraManager = cameraManager;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d("CameraPreview: surfaceCreated");
        mCameraManager.setPreviewDisplay(holder);
        mCameraManager.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d("CameraPreview: surfaceChanged " + width + "x" + height);
        if (holder.getSurface() == null) {
            return;
        }
        mCameraManager.setPreviewDisplay(holder);
        mCameraManager.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d("CameraPreview: surfaceDestroyed");
        mCameraManager.setPreviewDisplay(null);
    }
}
