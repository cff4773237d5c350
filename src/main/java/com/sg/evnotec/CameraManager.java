package com.sg.evnotec;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.sg.evnotec.callbacks.OnPublisherStateChangedListener;
import com.sg.evnotec.mediacodec.BaseMediaCodec;
import com.sg.evnotec.mediacodec.BaseMediaCodecImpl;
import com.sg.evnotec.mediacodec.CreateMediaCodecFactory;
import com.sg.evnotec.mediacodec.MediaCodecFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Class for managing Camera instance. Wrapper for {@link android.hardware.Camera}
 */
class CameraManager {
    /**
     * Shared by all instances. It holds the open camera's maximum zoom, or -1 when zoom is
     * unsupported or the open failed.
     */
    private static int sMaxZoomLevel = -1;

    private Camera mCamera;
    private CameraHandlerThread mThread;
    private Camera.PreviewCallback mPreviewCallback;
    /**
     * Keyed by camera id. After initCameraManager succeeds it holds entries for both ids, which
     * the intersection helpers below rely on.
     */
    private HashMap<Integer, Camera.Parameters> mCameraParameters = new HashMap<>(2);
    private int mCurrentCamId;
    private List<Camera.Size> mAvailableResolutions = new ArrayList<>();
    private Set<Integer> mAvailablePreviewFormats = new HashSet<>();
    private int mPreviewColorFormat;
    private volatile boolean isSwitching;
    private int mPreviewFrameRate;
    private Camera.Size mCurrentSize;

    private OnPublisherStateChangedListener mPublisherStateChangedListener;
    private Publisher publisher;
    private int displayRotation;
    private int localRotation;
    private int resultRotation;
    private int rotation;

    private Camera.Size defaultPreviewSize;

    private boolean isFront;

    /**
     * Public method for CameraManager initial: sets camera IDs and necessary parameters
     *
     * @param camId ID of requested camera
     * @return 0 if camera init success; 1 if camera init failed; 2 if camera parameters not available
     */
    int initCameraManager(int camId) {
        // Set before camId is validated, so an unknown id still counts as not front for
        // setDisplayRotation.
        isFront = camId == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The facing constants double as camera ids passed to Camera.open. Any other id returns 1.
        if (camId == Camera.CameraInfo.CAMERA_FACING_BACK ||
                camId == Camera.CameraInfo.CAMERA_FACING_FRONT) {

            //get available parameters of background and front cameras
            if (camId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // The camera opposite the requested one is opened first only to capture its
                // parameters. The requested camera is opened second and stays open.
                mCurrentCamId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                mCurrentCamId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            int res = init();
            if (res != 0) {
                Logger.e("CameraManager: camera init failed");
                return res;
            } else {
                mCameraParameters.put(mCurrentCamId, mCamera.getParameters());
                // Only one camera is held in mCamera, and init() does nothing while it is
                // non-null, so this release must come before the second open.
                release();

                if (camId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCurrentCamId = camId;
                } else {
                    mCurrentCamId = Camera.CameraInfo.CAMERA_FACING_BACK;
                }
                res = init();
                if (res != 0) {
                    Logger.e("CameraManager: camera init failed");
                    return res;
                } else {
                    mCameraParameters.put(mCurrentCamId, mCamera.getParameters());
                }
                // The order matters: setPreviewColorFormat reads mAvailablePreviewFormats,
                // setDefaultPreviewFrameRate needs mPreviewFrameRate, and the size is
                // applied last because setPreviewSize restarts the preview.
                res = setAvailableResolutions();
                if (res != 0) {
                    return res;
                }
                res = setAvailablePreviewFormats();
                if (res != 0) {
                    return res;
                }
                res = setPreviewColorFormat();
                if (res != 0) {
                    return res;
                }
                res = setAvailablePreviewFrameRate();
                if (res != 0) {
                    return res;
                }
                res = setDefaultPreviewFrameRate();
                if (res != 0) {
                    return res;
                }
                setDefaultPreviewSize();
                return 0;
            }
        } else {
            return 1;
        }
    }

    /**
     * Creates new CameraHandlerThread and new camera instance in it
     *
     * @return error code
     */
    int init() {
        // Returns 0 without reopening when a camera is already open, so changing mCurrentCamId has
        // no effect until release() is called.
        if (mCamera == null) {
            Logger.d("CameraManager: init()");
            // One handler thread is created lazily and reused for every later open.
            if (mThread == null) {
                mThread = new CameraHandlerThread(this);
            }
            // openCamera waits on mThread, which requires holding its monitor. The posted task's
            // notifyThread needs the same monitor, so it cannot notify before wait has released
            // it.
            synchronized (mThread) {
                return mThread.openCamera();
            }
        }
        return 0;
    }

    /**
     * Sets available resolutions for video stream acquisition according to available resolutions for front and background cameras.
     *
     * @return 0 if resolutions available; 2 if no available resolutions
     */
    private int setAvailableResolutions() {
        //comparing back and front camera supported preview sizes and choose only appropriate
        for (Camera.Size frontCam : mCameraParameters.get(Camera.CameraInfo.CAMERA_FACING_FRONT).getSupportedPreviewSizes()) {
            // Camera.Size equality compares width and height. The result keeps the front camera's
            // list order.
            for (Camera.Size backCam : mCameraParameters.get(Camera.CameraInfo.CAMERA_FACING_BACK).getSupportedPreviewSizes()) {
                if (backCam.equals(frontCam)) {
                    mAvailableResolutions.add(backCam);
                }
            }
        }
        if (mAvailableResolutions.isEmpty()) {
            Logger.e("CameraManager: no available resolutions");
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Sets available preview color formats for video stream acquisition according to available color formats for front and background cameras.
     *
     * @return 0 if there is at least one appropriate color format; 2 if no appropriate color formats.
     */
    private int setAvailablePreviewFormats() {
        //comparing back and front camera supported preview formats and choose only appropriate
        for (int frontCamera : mCameraParameters.get(Camera.CameraInfo.CAMERA_FACING_FRONT).getSupportedPreviewFormats()) {
            // Collected into a set, so a format listed twice is kept once.
            for (int backCamera : mCameraParameters.get(Camera.CameraInfo.CAMERA_FACING_BACK).getSupportedPreviewFormats()) {
                if (backCamera == frontCamera) {
                    mAvailablePreviewFormats.add(backCamera);
                }
            }
        }
        if (mAvailablePreviewFormats.isEmpty()) {
            Logger.e("CameraManager: no available preview formats");
            return 2;
        }

        Logger.d("CameraManager: available preview formats:");
        for (int format : mAvailablePreviewFormats) {
            Logger.d("CameraManager: " + format);
        }
        return 0;
    }


    /**
     * Choosing color format for video stream acquisition according to available color formats and MediaCodec color formats
     *
     * @return error code
     */
    private int setPreviewColorFormat() {
        boolean codecSupportsSP = false;
        boolean codecSupportsP = false;

        // These are the encoder-side color formats, queried by the method matching the running API
        // level.
        int[] formats = (Build.VERSION.SDK_INT >= 21) ? BaseMediaCodecImpl.getColorFormat21() : BaseMediaCodecImpl.getColorFormat16();

        for (int format : formats) {
            // SemiPlanar pairs with NV21 camera frames and Planar with YV12. NV21 wins when both
            // pairs are possible.
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                Logger.d("CameraManager: codec supports SP");
                codecSupportsSP = true;
            } else if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                Logger.d("CameraManager: codec supports P");
                codecSupportsP = true;
            }
        }
        if (codecSupportsSP && mAvailablePreviewFormats.contains(ImageFormat.NV21)) {
            mPreviewColorFormat = ImageFormat.NV21;
        } else if (codecSupportsP && mAvailablePreviewFormats.contains(ImageFormat.YV12)) {
            mPreviewColorFormat = ImageFormat.YV12;
        } else {
            Logger.e("CameraManager: no supported color formats");
            return 2;
        }
        // This is the camera opened second, the one the caller requested.
        Camera.Parameters parameters = mCamera.getParameters();

        Logger.d("CameraManager: setPreviewFormat to " + mPreviewColorFormat);
        parameters.setPreviewFormat(mPreviewColorFormat);
        try {
            mCamera.setParameters(parameters);
            return 0;
        } catch (RuntimeException e) {
            Logger.e("CameraManager: setPreviewFormat failed");
        }
        return 0;
    }

    /**
     * Conversion from {@link android.hardware.Camera} format to MediaCodec format
     *
     * @return YUV420Planar if preview color format is YV12, otherwise YUV420SemiPlanar
     */
    int getCodecColorFormat() {
        // A format still 0 (not chosen yet) also maps to SemiPlanar.
        int res = (mPreviewColorFormat == ImageFormat.YV12) ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        Logger.d("CameraManager: getCodecColorFormat " + res);
        return res;
    }

    /**
     * Setting available preview frame rate according to available frame rates for front and background cameras.
     * Chosen maximum but not more than 30
     *
     * @return 0 if there is at least one appropriate frame rate; 2 if no appropriate frame rates
     */
    private int setAvailablePreviewFrameRate() {
        // 0 means none found. Example: front {15, 24, 30} and back {15, 30, 60} give 30, while
        // front {60} and back {60} give 2.
        int result = 0;
        for (int frontCamera : mCameraParameters.get(Camera.CameraInfo.CAMERA_FACING_FRONT).getSupportedPreviewFrameRates()) {
            for (int backCamera : mCameraParameters.get(Camera.CameraInfo.CAMERA_FACING_BACK).getSupportedPreviewFrameRates()) {
                if (frontCamera == backCamera && backCamera <= 30 && backCamera > result) {
                    result = backCamera;
                }
            }
        }
        if (result == 0) {
            Logger.e("CameraManager: no common frame rate for back and front cameras");
            return 2;
        } else {
            Logger.d("CameraManager: setAvailablePreviewFrameRate " + result);
            mPreviewFrameRate = result;
            return 0;
        }
    }

    /**
     * Picks the largest available resolution with a width/height ratio of about 1.7 and applies it
     */
    private void setDefaultPreviewSize() {
        Camera.Size size = null;
        // Scans from the end and stops at the first match, so the last qualifying entry in list
        // order wins.
        for(int i = mAvailableResolutions.size() - 1; i>=0; i--) {
            Camera.Size tempSize = mAvailableResolutions.get(i);
            // The ratio is scaled by 10 and truncated, so r is 17 for ratios in [1.7, 1.8).
            // Examples: 1280x720 gives 17.77, so 17 (a match). 1024x600 gives 17.06, a match.
            // 800x480 gives 16 and 640x480 gives 13.
            float ratio = (float) tempSize.width / tempSize.height * 10.f;
            int r = (int)ratio;
            if(r == 17) {
                size = tempSize;
                break;
            }
        }

        if(size != null) {
            Timber.i(size.width + " x " + size.height);
        }

        // Stays null when no entry matches.
        defaultPreviewSize = size;
        // setPreviewSize also records mCurrentSize, which initCameraInstance reapplies on every
        // later open.
        if (defaultPreviewSize != null) {
            setPreviewSize(defaultPreviewSize);
        }
    }

    /**
     * Method for setting camera frame rate when it is initializing
     *
     * @return Error code
     */
    private int setDefaultPreviewFrameRate() {
        // 0 means no rate chosen yet. The two opens inside initCameraManager run before
        // setAvailablePreviewFrameRate, so they skip this step.
        if (mPreviewFrameRate != 0) {
            try {
                final Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewFrameRate(mPreviewFrameRate);
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                Logger.e("CameraManager: frameRate " + mCurrentCamId);
                Logger.e("CameraManager: setDefaultPreviewFrameRate failed");
                return 2;
            }
        }
        return 0;
    }

    /**
     * Method is called in CameraHandlerThread. Creates new camera instance
     *
     * @return error code
     */
    private int initCameraInstance() {
        // Runs on the handler thread. Clearing it first leaves mCamera null after a failed open,
        // which the null checks elsewhere depend on.
        mCamera = null;
        try {
            // get a free camera
            mCamera = Camera.open(mCurrentCamId);
        } catch (RuntimeException e) {
            // camera is unavailable
            sMaxZoomLevel = -1;
            Logger.e("CameraPreview: Camera is not available (in use or does not exist)", e);
            return 2;
        }
        //Camera initial param set
        Camera.Parameters params = mCamera.getParameters();
        // Null until setPreviewSize first succeeds, so early opens keep the camera's own default
        // size.
        if (mCurrentSize != null) {
            params.setPreviewSize(mCurrentSize.width, mCurrentSize.height);
        }
        try {
            // Reapplies the orientation computed by the last setDisplayRotation call.
            mCamera.setDisplayOrientation(displayRotation);
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            Logger.e("CameraManager: initCameraInstance setPreviewSize failed");
            return 1;
        }

        //setting color format for video stream, NV21 if none was chosen yet
        if (mPreviewColorFormat != 0) {
            Logger.d("CameraManager: initCameraInstance setPreviewFormat to " + mPreviewColorFormat);
            params.setPreviewFormat(mPreviewColorFormat);
        } else {
            Logger.d("CameraManager: initCameraInstance setPreviewFormat to default NV21");
            params.setPreviewFormat(ImageFormat.NV21);
        }
        try {
            // A rejected format is only logged. params still carries it, so the focus-mode call
            // below sends it again.
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            Logger.e("CameraManager: initCameraInstance setPreviewFormat failed");
        }

        //setting camera focus mode
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        try {
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            Logger.e("CameraManager: initCameraInstance setFocusMode failed");
        }

        //setting max zoom if camera supports zoom
        if (params.isZoomSupported()) {
            sMaxZoomLevel = params.getMaxZoom();
        } else {
            sMaxZoomLevel = -1;
        }

        //setting frame rate
        return setDefaultPreviewFrameRate();
    }

    /**
     * Getter for {@link android.hardware.Camera} instance
     *
     * @return camera instance
     */
    Camera getCamera() {
        return mCamera;
    }

    /**
     * Switches the camera between the front and rear camera
     *
     * @param cameraPreview view used for preview
     * @return 0 if camera init success; 1 if camera init failed; 2 if camera parameters not available;
     *         7 if camera is switching
     */
    int switchCamera(final CameraPreview cameraPreview, final int camId) {
        // isFront is updated even when the call is refused with 7 below.
        Timber.i("switchCamera " + camId + " " + isSwitching);
        isFront = camId == Camera.CameraInfo.CAMERA_FACING_FRONT;

        if (isSwitching) {
            return 7;
        }

        // While set, setPreviewSize returns 6 and getPreviewFrameRate returns 0.
        isSwitching = true;

        //camera release in case of its switching
        release();
        mCurrentCamId = camId;

        //camera init in case of its switching
        int res = init();
        if (res != 0) {
            isSwitching = false;
            return res;
        }

        //creating and setting preview surface
        try {
            mCamera.setPreviewDisplay(cameraPreview.getHolder());
            mCamera.startPreview();
            // The new camera may be facing the other way, which selects a different rotation
            // table.
            setDisplayRotation(rotation);
        } catch (IOException e) {
            Logger.d("CameraPreview: Error setting camera preview: " + e.getMessage());
            isSwitching = false;
            return 7;
        }
        // release() cleared the callback on the old camera, so the stored one is attached to the
        // new camera.
        mCamera.setPreviewCallback(mPreviewCallback);
        isSwitching = false;
        return 0;
    }

    /**
     * Getter for current frame rate
     *
     * @return frame rate
     */
    int getPreviewFrameRate() {
        if (mCamera != null && !isSwitching) {
            Logger.d("CameraManager: getPreviewFrameRate " + mCamera.getParameters().getPreviewFrameRate());
            return mCamera.getParameters().getPreviewFrameRate();
        } else {
            Logger.e("CameraManager: camera == null or camera is switching");
            return 0;
        }
    }

    /**
     * Setting callback for camera
     *
     * @param callBack {@link android.hardware.Camera.PreviewCallback}
     */
    public void setPreviewCallback(Camera.PreviewCallback callBack) {
        // With no camera open, the callback is not stored either, so a later switchCamera will not
        // attach it.
        if (mCamera != null) {
            mPreviewCallback = callBack;
            try {
                mCamera.setPreviewCallback(mPreviewCallback);
            } catch (RuntimeException e) {
                Logger.e("Camera already released", e);
            }
        }
    }

    /**
     * Camera release
     */
    void release() {
        // Preview and callback are stopped before release. The camera is released and nulled even
        // if those calls throw.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
            } catch (RuntimeException e) {
                Logger.e("Camera already released", e);
            }
            mCamera.release();
            mCamera = null;
        } else {
            Logger.e("CameraManager: camera == null");
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    List<Camera.Size> getSupportedVideoSizes() {
        if (mAvailableResolutions == null) {
            mAvailableResolutions = new ArrayList<>(1);
        }

        return mAvailableResolutions;
    }

    /**
     * Setter for camera preview size
     *
     * @param size size requested for set
     * @return 0 when preview size successfully set; 1 if parameters could not be set; 6 if camera is switching; 7 if camera == null
     */
    int setPreviewSize(Camera.Size size) {
        if (isSwitching) {
            Logger.e("CameraManager: camera is switching");
            return 6;
        }
        if (mCamera != null) {
            // The preview is stopped because the preview size is changed only while the preview is
            // not running.
            mCamera.stopPreview();
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(size.width, size.height);
            try {
                mCamera.setParameters(parameters);
            } catch (RuntimeException e) {
                Logger.e("CameraManager: setParameters failed");
                mCamera.startPreview();
                return 1;
            }
            setDisplayRotation(rotation);
            mCamera.startPreview();
            // Recorded only after the parameters were accepted, and reused by initCameraInstance
            // on reopen.
            mCurrentSize = size;
            return 0;
        } else {
            Logger.e("CameraManager: camera == null");
            return 7;
        }
    }

    /**
     * Setter for Surface for video preview
     *
     * @param holder video holder Surface
     */
    void setPreviewDisplay(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Logger.d("CameraPreview: Error setting camera preview: " + e.getMessage());
            }
        } else {
            Logger.e("CameraManager: camera == null");
        }
    }

    /**
     * Calls for camera preview
     */
    void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        } else {
            Logger.e("CameraManager: camera == null");
        }
    }

    /**
     * Getter for CameraHandlerThread instance
     *
     * @return CameraHandlerThread instance
     */
    CameraHandlerThread getCameraHandlerThread() {
        return mThread;
    }


    /**
     * Getter for HashMap, which consists parameters of background and front camera (recommended when publishing starts)
     *
     * @return array of parameters of background (0) and front (1) cameras
     */
    HashMap<Integer, Camera.Parameters> getAvailableCameraParameters() {
        return mCameraParameters;
    }

    /**
     * One looper thread performs the camera opens and the encoder work. Callers of openCamera,
     * startVideoEncoder and stopVideoEncoder must hold this object's monitor, because they wait()
     * until the posted task calls notifyThread.
     */
    static class CameraHandlerThread extends HandlerThread {
        private Handler mHandler;
        private BaseMediaCodec mVideoEncoder;
        private CameraManager mCameraManager;

        private int res;

        CameraHandlerThread(CameraManager cameraManager) {
            super("CameraHandlerThread");
            // The thread is started before getLooper(), which returns a looper only once the
            // thread is running.
            start();
            mCameraManager = cameraManager;
            mHandler = new Handler(getLooper());
        }

        /**
         * Wakes up the thread waiting on this instance
         */
        synchronized void notifyThread() {
            // Synchronized because notify requires holding this object's monitor.
            notify();
        }

        /**
         * Opens camera in Handler thread
         *
         * @return error code
         */
        int openCamera() {
            Timber.d("openCamera");
            // 7 is the value before the handler task stores the open result. The res field is
            // shared with stopVideoEncoder, so these calls must not overlap.
            res = 7;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    res = mCameraManager.initCameraInstance();
                    notifyThread();
                }
            });
            try {
                wait();
            } catch (InterruptedException e) {
                Logger.e(e.getMessage(), e);
                res = 2;
            }

            // Runs after every open attempt, failed ones included, so setPublisher must be called
            // before the first init().
            mCameraManager.publisher.onCameraReady();
            return res;
        }

        /**
         * Opens MediaCodecImpl and sets it for camera as callback in Handler thread
         *
         * @param state             current state
         * @param previewCallback   app's camera callback
         * @param mediaCodecFormat  input data format for MediaCodec
         * @param videoEncoder      initial video encoder instance
         * @return opened and started {@link BaseMediaCodec} instance
         */
        BaseMediaCodec startVideoEncoder(int state, final Camera.PreviewCallback previewCallback, final MediaCodecFormat mediaCodecFormat, BaseMediaCodec videoEncoder) {
            // The state argument is not read. The returned encoder is the one built by the task,
            // or null on failure or interrupt.
            mVideoEncoder = videoEncoder;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // opening MediaCodecImpl
                    try {
                        mVideoEncoder = CreateMediaCodecFactory.createMediaCodec(CreateMediaCodecFactory.MediaCodecType.VIDEO_CODEC, mediaCodecFormat, Build.VERSION.SDK_INT);
                        Logger.d("startVideoEncoder");
                        Logger.d("mediaCodecFormat.frameHeight" + mediaCodecFormat.frameHeight);
                        Logger.d("mediaCodecFormat.frameWidth" + mediaCodecFormat.frameWidth);
                        Logger.d("mediaCodecFormat.frameRate" + mediaCodecFormat.frameRate);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mVideoEncoder = null;
                        notifyThread();
                        return;
                    }
                    try {
                        MainWorker.checkStatus(mVideoEncoder.configure(), "mVideoEncoder.configure()");
                        MainWorker.checkStatus(mVideoEncoder.start(), "mVideoEncoder.start()");
                        // The camera callback is attached only after the encoder has been
                        // configured and started.
                        mCameraManager.setPreviewCallback(previewCallback);
                    } catch (IllegalStateException e) {
                        Logger.e(e.getMessage(), e);
                        try {
                            mVideoEncoder.release();
                        } catch (Exception re) {
                            Logger.e(re.getMessage(), re);
                        }
                        mVideoEncoder = null;
                    }
                    notifyThread();
                }
            });

            //Waiting for completing thread jobs
            try {
                wait();
            } catch (InterruptedException e) {
                Logger.e(e.getMessage(), e);
                return null;
            }
            return mVideoEncoder;
        }

        /**
         * Removes camera's callback, stops and releases MediaCodecImpl instance in Handler thread
         *
         * @param state         current state; 7 ignores stop errors
         * @param videoEncoder  MediaCodecImpl instance
         * @return MediaCodec error code (0 - success)
         */
        int stopVideoEncoder(final int state, final BaseMediaCodec videoEncoder) {
            // Return codes: 0 means success, 7 means a non-zero stop or release status, and 2
            // means an exception or an interrupted wait.
            res = 0;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The camera callback is removed before the encoder is stopped.
                    mCameraManager.setPreviewCallback(null);
                    if (videoEncoder != null) {
                        // With state 7, stop errors are only logged, and only a release exception
                        // changes the result, to 2.
                        if (state != 7) {
                            try {
                                res |= MainWorker.checkStatus(videoEncoder.stop(), "mVideoEncoder.stop()");
                                res |= MainWorker.checkStatus(videoEncoder.release(), "mVideoEncoder.release()");
                                if (res != 0) {
                                    res = 7;
                                }
                            } catch (Exception e) {
                                res = 2;
                                try {
                                    videoEncoder.release();
                                } catch (Exception re) {
                                    Logger.e(re.getMessage(), re);
                                }
                            }


                        } else {
                            try {
                                MainWorker.checkStatus(videoEncoder.stop(), "mVideoEncoder.stop()");
                            } catch (Exception e) {
                                Logger.e(e.getMessage(), e);
                            }
                            try {
                                MainWorker.checkStatus(videoEncoder.release(), "mVideoEncoder.release()");
                            } catch (Exception e) {
                                Logger.e(e.getMessage(), e);
                                res = 2;
                            }
                        }
                    }
                    notifyThread();
                }
            });

            //Waiting for completing thread jobs
            try {
                wait();
            } catch (InterruptedException e) {
                Logger.e(e.getMessage(), e);
                res = 2;
            }
            return res;
        }

        /**
         * Stops and releases MediaCodecImpl instance.
         * After that creates new MediaCodecImpl and sets app's callback as camera's callback in Handler thread
         *
         * @param previewCallback   app's callback for camera
         * @param mediaCodecFormat  config for MediaCodec to start new one
         * @param videoEncoder      encoder to stop
         * @param mainWorker        receives the new encoder and result code
         */
        void restartEncoder(final Camera.PreviewCallback previewCallback, final MediaCodecFormat mediaCodecFormat, final BaseMediaCodec videoEncoder, final MainWorker mainWorker) {
            // This method does not wait and needs no monitor. The outcome is reported on the
            // handler thread through mainWorker.setVideoEncoder. 7 or 2 means the stop or release
            // failed, 2 means creation failed, and otherwise the combined configure/start status
            // is passed on.
            Logger.d("restartEncoder");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //Stopping and releasing current MediaCodecImpl instance
                    int res = 0;
                    try {
                        res |= MainWorker.checkStatus(videoEncoder.stop(), "mVideoEncoder.stop()");
                        res |= MainWorker.checkStatus(videoEncoder.release(), "mVideoEncoder.release()");
                        if (res != 0) {
                            res = 7;
                        }
                    } catch (Exception e) {
                        Logger.e(e.getMessage(), e);
                        res = 2;
                    }
                    Logger.d("run6");
                    // No new encoder is created when stopping the old one did not succeed.
                    if (res != 0) {
                        mainWorker.setVideoEncoder(null, res);
                    } else {

                        //Starting new MediaCodecImpl instance
                        try {
                            mVideoEncoder = CreateMediaCodecFactory.createMediaCodec(CreateMediaCodecFactory.MediaCodecType.VIDEO_CODEC,
                                    mediaCodecFormat, Build.VERSION.SDK_INT);
                            Logger.d("startVideoEncoder");
                        } catch (IOException e) {
                            e.printStackTrace();
                            mVideoEncoder = null;
                            mainWorker.setVideoEncoder(null, 2);
                            return;
                        }
                        res |= MainWorker.checkStatus(mVideoEncoder.configure(), "mVideoEncoder.configure()");
                        res |= MainWorker.checkStatus(mVideoEncoder.start(), "mVideoEncoder.start()");
                        if (res != 0) {
                            try {
                                mVideoEncoder.release();
                            } catch (Exception re) {
                                Logger.e(re.getMessage(), re);
                            }
                            mainWorker.setVideoEncoder(null, res);
                        } else {
                            //Updating camera callback
                            mCameraManager.setPreviewCallback(previewCallback);
                            mainWorker.setVideoEncoder(mVideoEncoder, res);
                        }
                    }
                }
            });
        }
    }

    private boolean isNexus() {
        String deviceName = Build.MODEL;
        // A case-insensitive substring match on Build.MODEL.
        return deviceName.toLowerCase().contains("nexus");
    }

    /**
     * rotation is a Surface.ROTATION_* constant, not degrees. The front camera gives 90/270 for
     * ROTATION_0, 180/180 for ROTATION_270 and 0/0 otherwise. The back camera gives 90/90, 180/180
     * and 0/0. The Nexus back camera gives 270/270, 0/0 and 180/180. The values are listed as
     * display orientation / result.
     */
    public void setDisplayRotation(int rotation) {
        // Stored so that setPreviewSize and switchCamera can reapply it.
        this.rotation = rotation;
        // Nexus back cameras need different orientation values for the preview
        if (isFront) {
            localRotation = 0;
            resultRotation = 0;

            if (rotation == Surface.ROTATION_0) {
                localRotation = 90;
                resultRotation = 270;
            } else if (rotation == Surface.ROTATION_270) {
                localRotation = 180;
                resultRotation = 180;
            }
        } else {
            if (isNexus()) {
                localRotation = 180;
                resultRotation = 180;

                if (rotation == Surface.ROTATION_0) {
                    localRotation = 270;
                    resultRotation = 270;
                } else if (rotation == Surface.ROTATION_270) {
                    localRotation = 0;
                    resultRotation = 0;
                }
            } else {
                localRotation = 0;
                resultRotation = 0;

                if (rotation == Surface.ROTATION_0) {
                    resultRotation = 90;
                    localRotation = 90;
                } else if (rotation == Surface.ROTATION_270) {
                    localRotation = 180;
                    resultRotation = 180;
                }
            }
        }
        // Kept so that initCameraInstance applies it to the next camera it opens.
        displayRotation = localRotation;

        if (mCamera != null) {
            mCamera.setDisplayOrientation(displayRotation);
        }
    }

    /**
     * Degrees, from the same table as the display orientation.
     */
    public int getDisplayRotationInDegree() {
        return resultRotation;
    }

    public void setmPublisherStateChangedListener(OnPublisherStateChangedListener mPublisherStateChangedListener) {
        this.mPublisherStateChangedListener = mPublisherStateChangedListener;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }
}
