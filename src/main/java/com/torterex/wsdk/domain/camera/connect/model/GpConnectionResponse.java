/*
 * Carries the outcome of a connection attempt for a GpConnectionRequest. The first constructor
 * records a failure status and message and never has a camera. The second records success with the
 * connected camera, status 2 and no error message.
 */
package com.torterex.wsdk.domain.camera.connect.model;

import com.torterex.wsdk.domain.camera.GoProCamera;

public class GpConnectionResponse
{
    private final boolean mSuccess;
    private final String mErrorMessage;
    private final GoProCamera mCamera;
    private final GpConnectionRequest mRequest;
    private final int mStatus;

    /**
     * The caller chooses the success flag, but the camera is always null, so getCamera returns
     * null for responses built here.
     */
    public GpConnectionResponse(boolean success, int errorStatus, String errorMessage, GpConnectionRequest request)
    {
        mSuccess = success;
        mStatus = errorStatus;
        mErrorMessage = errorMessage;
        mCamera = null;
        mRequest = request;
    }

    public GpConnectionResponse(GoProCamera camera, GpConnectionRequest request)
    {
        mCamera = camera;
        mStatus = 2;
        mErrorMessage = null;
        mSuccess = true;
        mRequest = request;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public GoProCamera getCamera() {
        return mCamera;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }
}
