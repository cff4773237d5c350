/*
 * Drives what a PreviewWindow shows from camera state. Camera change notifications pick which
 * child view to display: the live stream, or a status screen such as busy, unsupported, settings
 * or playback. Taps on the window reach a caller-supplied listener through a gesture detector.
 * Child switches go through an executor that drops repeats and spaces changes apart, then become
 * messages on mHandler. setCamera must run before camera notifications arrive, because the status
 * checks read mCamera and mCameraFacade. Preview readiness is tracked as a flag; its transitions
 * send the preview setting to the camera and notify subclasses via onCameraReadyForPreview.
 */
package com.torterex.wsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torterex.media.player.StreamingPreferences;
import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.renderer.GpStreamingVideoRendererFactory;
import com.torterex.wsdk.domain.camera.CameraFacade;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.setting.GpSettingGateway;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

import java.util.EnumSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

abstract class PreviewWindowDelegateBase {
    private static final String TAG = PreviewWindowDelegateBase.class.getSimpleName();
    /**
     * Sent to the camera through GpSettingGateway each time preview readiness turns from false to
     * true.
     */
    private static final SettingOption mSetCameraPV = new SettingOption("Start Preview", 2,
            "/camera/PV");

    protected PreviewWindow mPreviewWindow;
    protected Handler mHandler;
    protected IMetaDataConsumer mMetaDataConsumer;

    /**
     * Last readiness seen by checkCameraReadyForPreview; it starts false, so the first ready
     * report counts as a transition.
     */
    private boolean mIsCameraReadyForPreview;
    /**
     * Set while the camera is ready but BOSS is not; while true, onDataChanged suppresses
     * status-screen updates so child 1 stays up.
     */
    private boolean mFlagCameraRestarting;

    private int mAspectRatioStrategy;

    protected int mOrientation;

    protected ExecutorService mPreviewMsgUpdator;
    /**
     * Last index accepted by setDisplayedChild; it starts at 0, so a first request for child 0 is
     * treated as a repeat and dropped.
     */
    private int mLastPreviewMessageIndex;
    /**
     * Indexes up to and including this value are sent as message 1, higher ones as message 2.
     */
    protected int mInternalChildThreshold;

    private PreviewWindow.PlaybackErrorListener mOnPlaybackError;
    private PreviewWindow.OnTapListener mOnTapListener;
    protected IVideoRendererFactory mRendererFactory = null;
    protected PreviewWindow.IPreviewTracker mTracker;
    private View mStartingPreview;

    abstract protected void onCameraReadyForPreview(boolean cameraReady);

    protected GoProCamera mCamera;
    private CameraFacade mCameraFacade;

    private boolean mIsAvcCodecSupported;

    /**
     * Sets the initial layout height to a 4:3 ratio of the current width.
     */
    public void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow");
        // Posted so it runs after layout, when getWidth reports the measured width; a width of
        // 1001 gives 1001 * 3 / 4.0 = 750.75, truncated to 750.
        mPreviewWindow.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = mPreviewWindow.getLayoutParams();
                layoutParams.width = mPreviewWindow.getWidth();
                layoutParams.height = (int) (layoutParams.width * 3 / 4.);
                Log.d(TAG, "initial setLayoutParams,w/h," + layoutParams.width + "," + layoutParams.height);
                mPreviewWindow.setLayoutParams(layoutParams);
            }
        });
    }

    public void onDetachedFromWindow() {
    }

    protected Parcelable onSaveInstanceState(Parcelable superState) {
        // Only the orientation is saved, wrapped around the view's own state.
        SavedState ss = new SavedState(superState);
        ss.mOrientation = mOrientation;
        return ss;
    }

    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState ss = (SavedState) state;
            mOrientation = ss.mOrientation;
        }
    }

    /**
     * Unwraps the view's own state for super.onRestoreInstanceState; a state of any other type is
     * passed through unchanged.
     */
    public Parcelable getRestoreInstanceSuperState(Parcelable state) {
        if (state instanceof  SavedState) {
            SavedState ss = (SavedState) state;
            return ss.getSuperState();
        } else {
            return state;
        }
    }

    public boolean performClick() {
        // Returns true only when a listener ran, so with no listener the click counts as
        // unhandled.
        if (mOnTapListener != null) {
            mOnTapListener.execute();
            return true;
        }
        return false;
    }

    public void setOnTapListener(PreviewWindow.OnTapListener onTapListener) {
        this.mOnTapListener = onTapListener;
        // The touch listener is installed even when onTapListener is null; it routes confirmed
        // single taps to performClick, which reads mOnTapListener at tap time.
        View.OnTouchListener onTap = createSetPreviewOnTap();
        mPreviewWindow.setOnTouchListener(onTap);
        if (mStartingPreview != null) {
            mStartingPreview.setOnTouchListener(onTap);
        }
    }

    abstract protected boolean hasStreamPlayer();

    /**
     * Queues a handler message to show the given child, pausing between changes.
     *
     * @param index child index to set
     */
    public void setDisplayedChild(final int index) {
        try {
            // Requests after shutdown are skipped here, and a shutdown that races with submit is
            // caught below.
            if (!mPreviewMsgUpdator.isShutdown()) {
                mPreviewMsgUpdator.submit(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Log.d(TAG, "sdc: old/new," + mLastPreviewMessageIndex + "," + index);
                        // Drops repeats, so a run of identical requests sends only one message.
                        if (mLastPreviewMessageIndex != index) {
                            mLastPreviewMessageIndex = index;

                            int msg;
                            if (index <= mInternalChildThreshold) {
                                msg = 1;
                            } else {
                                msg = 2;
                            }

                            // Removing pending messages of the same kind first means that only the
                            // newest index of that kind is delivered if several queue up before
                            // the handler runs.
                            mHandler.removeMessages(msg);
                            mHandler.sendMessage(Message.obtain(mHandler, msg, index, 0));

                            // Holds the executor thread for 500 ms after any change except to
                            // child 1, which spaces out the next queued change; child 1, which
                            // onDataChanged shows for a restarting camera, passes without delay.
                            if (index != 1) {
                                Thread.sleep(500);
                            }
                        }
                        return null;
                    }
                });
            }
        } catch (RejectedExecutionException e) {
            // this is ok, will happen when ThreadPoolExecutor shutdown and someone calls execute.
        }
    }

    /**
     * Call back from anything that updates to its observers
     */
    public void onDataChanged(EnumSet<CameraFields> fields) {
        if (fields.contains(CameraFields.CameraReady)) {
            checkCameraReadyForPreview();

            // Ready but not BOSS-ready: show child 1 and hold it with the flag. The flag clears
            // only when a later CameraReady change finds BOSS ready.
            if (mCamera.isCameraReady()) {
                if (!mCamera.isBOSSReady()) {
                    mFlagCameraRestarting = true;
                    setDisplayedChild(1);
                    Log.i(TAG, "READY displayed child " + getDisplayedChild() + " mFlagCameraRestarting " + mFlagCameraRestarting);

                } else {
                    mFlagCameraRestarting = false;
                }
            }
        }

        if (fields.contains(CameraFields.CameraPower)) {
            // When CameraReady and CameraPower change together, this second check finds no
            // transition and does nothing.
            checkCameraReadyForPreview();
        }
        if (fields.contains(CameraFields.CameraPower) || fields.contains(CameraFields.General) ||
                fields.contains(CameraFields.GeneralExtended) || fields.contains(CameraFields.Mode)) {
            // Skipped while restarting, so the status screen cannot replace child 1 until BOSS is
            // ready.
            if (!mFlagCameraRestarting) {
                handlePreviewConnectionImage(getPreviewStatusResource());
            }
        }
    }

    /**
     * @param aspectRatioStrategy preview window aspect ratio policy
     */
    public void setAspectRatioStrategy(int aspectRatioStrategy) {
        mAspectRatioStrategy = aspectRatioStrategy;
    }

    /**
     * @see PreviewWindow#setCamera(GoProCamera, IVideoRendererFactory, IMetaDataConsumer)
     */
    public void setCamera(GoProCamera camera, IVideoRendererFactory rendererFactory, IMetaDataConsumer metaDataConsumer) {
        mCamera = camera;
        mCameraFacade = new CameraFacade(getContext(), mCamera);
        mIsAvcCodecSupported = isAvcDecoderAvailable();
        // Each setCamera re-runs the AVC decoder scan, and passing null drops any previous
        // metadata consumer.
        mRendererFactory = (rendererFactory == null) ? new GpStreamingVideoRendererFactory(getContext()) : rendererFactory;
        mMetaDataConsumer = metaDataConsumer;
    }

    /**
     * @see PreviewWindow#setOnPlaybackError(PreviewWindow.PlaybackErrorListener)
     */
    public void setOnPlaybackError(PreviewWindow.PlaybackErrorListener onPlaybackError) {
        if (onPlaybackError != null) {
            mOnPlaybackError = onPlaybackError;
        }
    }

    /**
     * @see PreviewWindow#setPreviewTracker(PreviewWindow.IPreviewTracker)
     */
    public void setPreviewTracker(PreviewWindow.IPreviewTracker tracker) {
        mTracker = tracker;
    }


    protected Context getContext() {
        return mPreviewWindow.getContext();
    }

    private void handlePreviewConnectionImage(int viewIndexToDisplay) {
        final int viewIndex = viewIndexToDisplay;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Child 0, the live stream, is shown only while the window still observes the
                // camera; any other screen is shown regardless.
                if (viewIndex != 0 || mCamera.isObserver(mPreviewWindow)) {
                    setDisplayedChild(viewIndex);
                }
            }
        });
    }

    protected final int getDisplayedChild() {
        return mPreviewWindow.getDisplayedChild();
    }

    private View.OnTouchListener createSetPreviewOnTap() {
        return new View.OnTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener(new PreviewWindow.OnTapListener() {
                @Override
                public void execute() {
                    performClick();
                }
            }));

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
    }

    /**
     * Picks the index of the child view that describes the current preview status.
     */
    private int getPreviewStatusResource() {
        // Screen 2 is kept when the camera is unattached with a model other than 1, or attached
        // but powered off. The checks run in order, so busy wins over Settings or Playback mode,
        // and unsupported preview wins over a missing stream player. 0 is returned only for a
        // camera that is on, idle, in another mode, supports preview and has a stream player.
        int resourceToShow = 2;
        if (!mCamera.isCameraAttached()) {
            if (mCamera.getModel() == 1) {
                resourceToShow = 5;
            }
        } else {
            if (!mCamera.isCameraOn()) {
                if(mTracker != null) {
                    mTracker.trackPreview("Camera power off");
                }
            }
            else
            {
                if (mCameraFacade.isCameraBusy()) {
                    resourceToShow = 3;
                } else if (mCamera.getMode() == CameraModes.Settings) {
                    resourceToShow = 6;
                } else if (mCamera.getMode() == CameraModes.Playback) {
                    resourceToShow = 7;
                }
                else if (isPreviewNotSupported()) {
                    resourceToShow = 4;
                } else if (!hasStreamPlayer()) {
                    resourceToShow = 1;
                } else {
                    resourceToShow = 0;
                }
            }
        }

        return resourceToShow;
    }

    /**
     * Preview not supported if any of these holds:
     * 1. the camera reports preview as unavailable or unsupported,
     * 2. the device supports neither UDP receive nor the camera HLS,
     * 3. the AVC codec is not supported.
     */
    private boolean isPreviewNotSupported() {
        boolean isUdpReceiveSupported = StreamingPreferences.isUdpReceiveSupported(getContext());
        // UDP support is read from preferences on each call, while AVC support is the value cached
        // in setCamera.
        return !mCamera.isPreviewAvailable()
                || !mCamera.isPreviewSupported()
                || !(isUdpReceiveSupported || mCamera.isHlsSupported())
                || !mIsAvcCodecSupported;
    }

    private static boolean isAvcDecoderAvailable() {
        // Scans every codec, skips encoders, and returns on the first decoder listing video/avc,
        // compared case-insensitively; returns false when none matches.
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set flag that the camera is ready for preview, and set preview settings if it just became ready.
     * Implement {@link #onCameraReadyForPreview} to act accordingly.
     */
    private void checkCameraReadyForPreview() {
        boolean currCameraReadyForPreview = mCameraFacade.isCameraReadyForPreview();
        // Acts only on a change, so repeated notifications with the same readiness send no setting
        // and no callback.
        if (mIsCameraReadyForPreview != currCameraReadyForPreview) {
            mIsCameraReadyForPreview = currCameraReadyForPreview;

            if (mIsCameraReadyForPreview) {
                GpSettingGateway gateway = new GpSettingGateway(mCamera);
                gateway.setSetting(mSetCameraPV);
            }

            // Subclasses hear both directions: true after the preview setting has been sent, and
            // false when readiness is lost.
            onCameraReadyForPreview(mIsCameraReadyForPreview);
        }
    }

    private static class SavedState extends View.BaseSavedState {
        int mOrientation;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads in the same order writeToParcel writes: base state first, then orientation.
            mOrientation = in.readInt();
        }
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mOrientation);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private PreviewWindow.OnTapListener mOnSingleTapListener;

        public GestureListener(PreviewWindow.OnTapListener onSingleTapListener) {
            this.mOnSingleTapListener = onSingleTapListener;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is required for GestureDetector to keep tracking the
            // gesture and report taps.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // onSingleTapConfirmed fires only when no second tap follows, so a double tap never
            // triggers the listener.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mOnSingleTapListener != null) {
                mOnSingleTapListener.execute();
            }
            return true;
        }
    }
}
