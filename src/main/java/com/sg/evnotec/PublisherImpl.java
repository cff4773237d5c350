/*
 * Drives a camera-to-RTMP publisher: it loads the native libraries, builds the camera manager,
 * preview and MainWorker, then runs an upload speed test whose measured bitrate sets the video
 * bitrate of each stream started later. Public calls (start, stop, switch camera, force stop,
 * release) check mState and the mPending flag on the caller's thread, set an interim state and
 * hand the work to PublisherHandlerThread, whose single looper runs the native work in posting
 * order. The posted runnables report results through setState, which notifies the state listener,
 * and normally clear mPending so the next call is accepted. initPublisher must run first, and
 * releasePublisher ends the handler thread.
 */
package com.sg.evnotec;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sg.evnotec.callbacks.OnBitrateChangedListener;
import com.sg.evnotec.callbacks.OnConnectionStateListener;
import com.sg.evnotec.callbacks.OnDataSentChangedListener;
import com.sg.evnotec.callbacks.OnPublisherStateChangedListener;
import com.sg.evnotec.datatypes.EncodedData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class PublisherImpl implements Publisher {

    private CameraPreview mCameraPreview;
    private CameraManager mCameraManager;
    private MainWorker mMainWorker;

    private OnBitrateChangedListener mOnBitrateChangedListener;
    private OnDataSentChangedListener mOnDataSentChangedListener;
    private OnConnectionStateListener mOnConnectionStateListener;
    private OnPublisherStateChangedListener mPublisherStateChangedListener;

    /**
     * Written both on the caller's thread and on the handler thread and read by the public guards,
     * so it is volatile.
     */
    private volatile int mState;
    /**
     * True while an action is queued or running; startStream, stopStream and switchCamera return 6
     * while it is set.
     */
    private AtomicBoolean mPending = new AtomicBoolean(false);
    /**
     * Set by forceStop until its delayed runnable runs, so a stop that finishes in between leaves
     * mPending set.
     */
    private AtomicBoolean mForceStop = new AtomicBoolean(false);

    /**
     * Total bits per second measured by the speed test (or set by setStartOverAllBitrate); the
     * start runnable derives the video bitrate from it.
     */
    private int mStartOverAllBitrate;
    /**
     * Cleared by forceStop and read inside the speed test loop on the handler thread, which aborts
     * a running test.
     */
    private volatile boolean canSpeedTest;
    /**
     * Set once a start has been queued; together with resumed it gates the restart in
     * onCameraReady.
     */
    private boolean started;
    private boolean resumed;
    private boolean stopped;
    private StreamParameters mStreamParameters;

    private FileOutputStream mLoggingOutputStream;
    private volatile boolean loggingEnabled;
    /**
     * Guards mLoggingOutputStream so a close in stopLogging cannot overlap a write in logToFile.
     */
    private Object mLoggingLock = new Object();
    /**
     * Kept so that a rotation set before initPublisher is still applied to the camera manager it
     * creates.
     */
    private int orientation;

    private PublisherHandlerThread mPublisherHandlerThread;

    private volatile String selectedRegion;
    // The ingest hosts of the app's hosts setting (rtmp.host, comma-separated), else the regions
    private static String[] availableRegion = hostsSetting("rtmp.host", "us.check.speedtest.example,jpn.check.speedtest.example,check.speedtest.example").split(",");

    /**
     * Static, so a successful load is done once per process; a failed load leaves it false and the
     * next init tries again.
     */
    private static boolean isLibrariesLoaded;

    /** Reads key from the app's hosts setting ({@code /hosts.properties}), or gives fallback. */
    private static String hostsSetting(String key, String fallback) {
        Properties hosts = new Properties();
        // With no resource the stream is null and the empty Properties yields the fallback; a read
        // error is logged and also yields the fallback.
        try (InputStream in = PublisherImpl.class.getResourceAsStream("/hosts.properties")) {
            if (in != null) hosts.load(in);
        } catch (IOException e) {
            Logger.e("hosts.properties unreadable", e);
        }
        return hosts.getProperty(key, fallback);
    }


    /**
     * Returns 0 when the libraries are already loaded or load now, and 2 on any failure.
     */
    private int loadLibraries() {
        int res = 0;
        if (!isLibrariesLoaded) {
            try {
                Logger.d("Loading evnotec");
                System.loadLibrary("ffmpeg");
                String ARCH = Build.CPU_ABI;
                Logger.d("ARCH - " + ARCH);

                // The primary ABI picks one per-ABI native library; armeabi devices load the v7a
                // build.
                if (ARCH.equalsIgnoreCase("armeabi-v7a") || ARCH.equalsIgnoreCase("armeabi")) {
                    System.loadLibrary("evnotec_armeabi-v7a");
                } else if (ARCH.equalsIgnoreCase("x86")) {
                    System.loadLibrary("evnotec_x86");
                } else if (ARCH.equalsIgnoreCase("arm64-v8a")) {
                    System.loadLibrary("evnotec_arm64-v8a");
                } else if (ARCH.equalsIgnoreCase("x86_64")) {
                    System.loadLibrary("evnotec_x86_64");
                } else {
                    Logger.e("Unsupported ARCH");
                    // Throwing here sends an unsupported ABI into the same catch, so the flag
                    // stays false and 2 is returned.
                    throw new Exception("Unsupported ARCH");
                }

                isLibrariesLoaded = true;
                Logger.d("Libraries are loaded");
            } catch (Throwable t) {
                isLibrariesLoaded = false;
                Logger.e("Libraries loading failed");
                Logger.e(t.getMessage(), t);
                res = 2;
            }
        }
        return res;

    }


    /**
     * Each failure step shows a toast and moves to state 7; success ends by queueing the speed
     * test, which later sets state 0 or 15.
     */
    public int initPublisher(int camId, ViewGroup preview, Context context, OnPublisherStateChangedListener publisherStateChangedListener) {
        // Stored before the first setState, because setState calls this listener on every change.
        mPublisherStateChangedListener = publisherStateChangedListener;
        setState(9);
        canSpeedTest = true;
        int res = loadLibraries();
        if (res != 0) {
            Toast.makeText(preview.getContext(), "loadLibraries failed", Toast.LENGTH_LONG).show();
            setState(7);
        } else {
            mCameraManager = new CameraManager();
            mCameraManager.setPublisher(this);
            mCameraManager.setmPublisherStateChangedListener(mPublisherStateChangedListener);
            res = mCameraManager.initCameraManager(camId);
            // Applies any orientation given earlier through setDisplayRotation.
            mCameraManager.setDisplayRotation(orientation);
            Timber.d("initCameraManager");
            if (res != 0) {
                Toast.makeText(preview.getContext(), "initCameraManager failed", Toast.LENGTH_LONG).show();
                setState(7);
            } else {
                mCameraPreview = new CameraPreview(context, mCameraManager, this);
                preview.addView(mCameraPreview);
                mMainWorker = new MainWorker(mCameraManager, this);

                int create;
                try {
                    create = NativeMethods.create();
                } catch (Exception e) {
                    Toast.makeText(preview.getContext(), "NativeMethods.create() failed", Toast.LENGTH_LONG).show();
                    Logger.e(e.getMessage(), e);
                    setState(7);
                    // Returns 2 at once here; the handler thread is not created on this path.
                    return 2;
                }
                res = MainWorker.checkNativeStatus(create, "NativeMethods.create()");
                // Created even when the native status is bad, so releasePublisher can still post
                // its release action.
                mPublisherHandlerThread = new PublisherHandlerThread();
                if (res == 0) {
                    InputStream inputStream = context.getResources().openRawResource(R.raw.bitrate_test);
                    Object[] params = new Object[]{inputStream};
                    // Set before the test is posted, so start and stop are refused until the speed
                    // test runnable clears it.
                    mPending.set(true);
                    mPublisherHandlerThread.doAction(4, params);
                } else {
                    setState(7);
                }
            }
        }
        return res;
    }

    /**
     * Closes the log file, hides the preview and releases the camera here, then leaves the native
     * release to the handler thread.
     */
    public void releasePublisher() {
        stopLogging();
        try {
            mCameraPreview.setVisibility(View.GONE);
            // Camera errors are only logged, so the native release below is still posted.
            if (getCamera() != null) getCamera().release();
        } catch (Exception e) {
            Timber.e(e.getMessage(), e);
        }
        // Action 5 posts the native release, which then quits the looper; nothing posted later
        // will run.
        if (mPublisherHandlerThread != null) mPublisherHandlerThread.doAction(5, null);
    }

    public int startStream(String url,
                           OnBitrateChangedListener onBitrateChangedListener,
                           OnDataSentChangedListener onDataSentChangedListener,
                           OnConnectionStateListener onConnectionStateListener) {
        int res;
        // A start is accepted only when nothing is pending and the state is 0.
        if (mPending.get() || mState != 0) {
            res = 6;
        } else {
            Camera camera = getCamera();
            if (camera == null) {
                res = 2;
            } else {
                // The requested frame size is fixed at 640x360 and only the URL comes from the
                // caller.
                Camera.Size size = camera.new Size(640, 360);
                StreamParameters streamParameters = new StreamParameters(size, url);
                // Set before validation; every branch that does not queue the start clears it
                // again.
                mPending.set(true);
                if (streamParameters.isParametersOk() &&
                        onBitrateChangedListener != null && onDataSentChangedListener != null &&
                        onConnectionStateListener != null) {
                    // When the camera cannot record the requested size, the nearest supported size
                    // by aspect ratio is used and the frames are resized.
                    if (!mCameraManager.getSupportedVideoSizes().contains(streamParameters.getFrameSize())) {
                        Logger.e("selecting nearest resolution by ratio");
                        float currentRatio = (float) streamParameters.getFrameSize().width / streamParameters.getFrameSize().height;
                        Logger.e("currentSize " + streamParameters.getFrameSize().width + "x" + streamParameters.getFrameSize().height);
                        Logger.e("currentRatio = " + currentRatio);
                        float tempRatioDiff, minDiff = 0f;
                        int nearestSizeByRatio = -1;
                        // Walks the supported list from its last entry to its first and takes the
                        // first size whose ratio is within 0.1.
                        for (int i = mCameraManager.getSupportedVideoSizes().size() - 1; i >= 0; i--) {
                            Camera.Size tempSize = mCameraManager.getSupportedVideoSizes().get(i);
                            Logger.e("tempSize " + tempSize.width + "x" + tempSize.height);
                            // Only sizes with width or height at least as large as requested are
                            // candidates.
                            if (streamParameters.getFrameSize().width <= tempSize.width || streamParameters.getFrameSize().height <= tempSize.height) {
                                Logger.e("tempRatio = " + (float) tempSize.width / tempSize.height);
                                tempRatioDiff = Math.abs(currentRatio - (float) tempSize.width / tempSize.height);
                                // For 640x360 (ratio 1.778), a 1280x720 size gives diff 0 and is
                                // taken at once; 640x480 gives diff 0.444 and is only remembered
                                // if no closer ratio appears.
                                if (tempRatioDiff < 0.1f) {
                                    Logger.d("ratio is fine");
                                    nearestSizeByRatio = i;
                                    break;
                                } else {
                                    Logger.e("checking if curr size is better");
                                    // minDiff starts at 0, so the -1 check makes the first
                                    // candidate set it.
                                    if (nearestSizeByRatio == -1 || tempRatioDiff < minDiff) {
                                        Logger.e("curr size is better");
                                        nearestSizeByRatio = i;
                                        minDiff = tempRatioDiff;
                                    }
                                }
                            }
                        }
                        streamParameters.setResize(true, mCameraManager.getSupportedVideoSizes().get(nearestSizeByRatio));
                    } else {
                        Logger.d("no selection needed");
                        streamParameters.setResize(false, streamParameters.getFrameSize());
                    }
                    // The camera size is the resize target when resizing, else the requested frame
                    // size.
                    res = mCameraManager.setPreviewSize(streamParameters.getCameraSize());
                    if (res != 0) {
                        mPending.set(false);
                    } else {
                        mOnBitrateChangedListener = onBitrateChangedListener;
                        mOnConnectionStateListener = onConnectionStateListener;
                        mOnDataSentChangedListener = onDataSentChangedListener;
                        mStreamParameters = streamParameters;
                        mMainWorker.setOnBitrateChangedListener(mOnBitrateChangedListener);
                        mMainWorker.setOnConnectionStateListener(mOnConnectionStateListener);
                        mMainWorker.setOnDataSentChangedListener(mOnDataSentChangedListener);
                        // State 3 means the start is queued; the handler moves it to 1 on
                        // success, or through 7 and 4 on failure. Set, with the listeners,
                        // before the start is posted: its thread may run it before doAction returns.
                        setState(3);
                        // doAction only posts the start and returns 0; the stream result arrives
                        // later through setState.
                        res = mPublisherHandlerThread.doAction(0, null);
                        if (res != 0) {
                            mPending.set(false);
                        } else {
                            started = true;
                            res = 0;
                        }
                    }
                } else {
                    mPending.set(false);
                    res = 1;
                }
            }
        }
        return res;
    }

    public int stopStream() {
        int res;
        // A stop is accepted only from state 1, with nothing pending.
        if (mPending.get() || mState != 1) {
            res = 6;
        } else {
            mPending.set(true);
            // Set before the stop is posted: its thread may finish the stop before doAction returns.
            setState(4);
            // Action 1 posts the stop; the runnable sets state 0, or 7 and then 0 if the force
            // stop works.
            res = mPublisherHandlerThread.doAction(1, null);
            if (res != 0) {
                mPending.set(false);
            } else {
                res = 0;
            }
        }
        return res;
    }

    public int switchCamera(final int camId) {
        int res;
        // Refused while an action is pending or while the state is 5, 6 or 8.
        if (mPending.get() || mState == 5 ||
                mState == 6 || mState == 8) {
            res = 6;
        } else {
            // Sets the stopped flag even on the path that rejects the camera id below.
            stopped = true;
            mPending.set(true);
            // The id must be a key of the camera manager's parameter map; otherwise 1 is returned
            // and pending is cleared.
            if (!mCameraManager.getAvailableCameraParameters().keySet().contains(camId)) {
                res = 1;
                mPending.set(false);
            } else {
                // Passed to the handler so a successful switch returns to the state the caller
                // saw.
                final int oldState = mState;
                Object[] params = new Object[]{new Integer(oldState), new Integer(camId)};
                // Set before the action is posted: its thread may finish the switch (6, then the
                // old state) before doAction returns here.
                setState(5);
                res = mPublisherHandlerThread.doAction(2, params);
                if (res != 0) {
                    mPending.set(false);
                } else {
                    res = 0;
                }
            }
        }
        return res;
    }

    public int getState() {
        return mState;
    }

    public boolean enableEchoCancellation() {
        return mMainWorker.enableEchoCancellation();
    }

    public void disableEchoCancellation() {
        mMainWorker.disableEchoCancellation();
    }

    /**
     * Works before initPublisher: the value is stored and applied when the camera manager is
     * created.
     */
    public void setDisplayRotation(int currentOrientation) {
        orientation = currentOrientation;
        if (mCameraManager != null) mCameraManager.setDisplayRotation(currentOrientation);
    }


    public Camera getCamera() {
        // Null before initPublisher, which startStream treats as error 2.
        return mCameraManager != null ? mCameraManager.getCamera() : null;
    }

    public int getDisplayRotationInDegree() {
        // Calls the camera manager directly, so it needs initPublisher to have created it.
        return mCameraManager.getDisplayRotationInDegree();
    }

    @Override
    public void onCameraReady() {
        // Restarts the stream only when both flags are set, and clears resumed so one resume gives
        // one restart.
        if (started && resumed) {
            stopped = false;
            resumed = false;
            setState(3);
            mPublisherHandlerThread.doAction(0, null);
        }
    }

    /**
     * Safe to call more than once: after the first close the stream is null and nothing happens.
     */
    void stopLogging() {
        synchronized (mLoggingLock) {
            if (mLoggingOutputStream != null) {
                try {
                    mLoggingOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mLoggingOutputStream = null;
            }
        }
    }

    boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    void logToFile(byte[] data) {
        synchronized (mLoggingLock) {
            // Data is dropped unless logging is enabled and a file is open.
            if (loggingEnabled && mLoggingOutputStream != null) {
                try {
                    mLoggingOutputStream.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void setState(int state) {
        // Repeated values are ignored, so the listener sees each change only once.
        if (mState != state) {
            mState = state;
            mPublisherStateChangedListener.onPublisherStateChanged(mState);
        }
    }

    /**
     * Public stop paths are not used here: the flags are set at once, and the native force stop
     * runs after the delay on the handler thread.
     */
    void forceStop(int delay) {
        Logger.d("forceStop");
        mForceStop.set(true);
        canSpeedTest = false;
        Object[] params = new Object[]{new Integer(delay)};
        mPublisherHandlerThread.doAction(3, params);
    }

    void setStartOverAllBitrate(int videoBitrate, int audioBitrate) {
        // The video part is scaled up by 1/0.9: video 900000 and audio 64000 give 900000/0.9 +
        // 64000 = 1064000.
        mStartOverAllBitrate = (int) (videoBitrate / 0.9) + audioBitrate;
    }


    /**
     * One looper thread, so posted actions run one at a time in the order they were posted.
     */
    private class PublisherHandlerThread extends HandlerThread {
        private Handler mHandler;

        PublisherHandlerThread() {
            super("PublisherHandlerThread");
            // Started before getLooper, which waits until the thread's looper exists, so the
            // handler is bound to this thread.
            start();
            mHandler = new Handler(getLooper());
        }

        /**
         * Synchronized so that posting from several callers stays ordered; each action only posts
         * a runnable, and result stays 0 in every case.
         */
        synchronized int doAction(int action, Object[] params) {
            int result = 0;
            switch (action) {
                case 0:
                    startStream();
                    break;
                case 1:
                    stopStream();
                    break;
                case 2:
                    switchCamera((Integer) params[0], (Integer) params[1]);
                    break;
                case 3:
                    forceStop((Integer) params[0]);
                    break;
                case 4:
                    speedTest((InputStream) params[0]);
                    break;
                case 5:
                    release();
                    break;
            }
            return result;
        }

        private void startStream() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Timber.e("startStream");
                    // Reverses setStartOverAllBitrate: (1064000 - 64000) * 0.9 gives a video
                    // bitrate of 900000.
                    mStreamParameters.setVideoBitrate((int) ((mStartOverAllBitrate - mStreamParameters.getAudioBitrate()) * 0.9));
                    int res = mMainWorker.startStream(mStreamParameters, 3);
                    if (res == 0) {
                        setState(1);
                    } else {
                        // On failure the listener sees 7, then 4, and 10 too if the force stop
                        // succeeds.
                        setState(7);
                        Logger.e("Failed to start stream, error " + res);
                        setState(4);
                        if (mMainWorker.forceStop() == 0) {
                            setState(10);
                        }
                    }
                    mPending.set(false);
                }
            });
        }

        private void stopStream() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int res = mMainWorker.stopStream(4);
                    // Cleared whether or not the stop worked, so a later start must supply new
                    // parameters.
                    mStreamParameters = null;
                    if (res == 0) {
                        setState(0);
                    } else {
                        setState(7);
                        Logger.e("Failed to stop stream, error " + res);
                        Logger.e("Trying force stop");
                        if (mMainWorker.forceStop() == 0) {
                            setState(0);
                        }
                    }
                    // While a force stop is queued, pending stays set until the force stop
                    // runnable clears it.
                    if (!mForceStop.get()) {
                        mPending.set(false);
                    }
                }
            });

        }

        private void switchCamera(final Integer oldState, final Integer camId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Switches using the current stream parameters and preview for the new camera
                    // id.
                    int res = mMainWorker.switchCamera(mStreamParameters, mCameraPreview, camId.intValue());
                    if (res != 0) {
                        setState(7);
                        Logger.e("PublisherImpl: switchCamera failed with code " + res);
                        Logger.e("Trying force stop");
                        if (mMainWorker.forceStop() == 0) {
                            setState(0);
                        }
                    } else {
                        // Passes through 6 before restoring the old state, so the listener sees
                        // both changes.
                        setState(6);
                        setState(oldState.intValue());
                    }
                    mPending.set(false);
                }
            });

        }

        private void forceStop(int delay) {
            Logger.d("forceStop handler");
            // Posted with the delay from forceStop, so it runs after any action already queued on
            // this looper.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d("forceStop run");
                    int res = mMainWorker.forceStop();
                    if (res == 0) {
                        setState(0);
                    } else {
                        setState(7);
                    }
                    // Clears both flags, so public calls and stop runnables behave normally again.
                    mForceStop.set(false);
                    mPending.set(false);
                }
            }, delay);

        }

        // Estimates the upload bitrate by sending the bundled test stream to the regions in turn
        private void speedTest(InputStream inputStream) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // When a force stop has cleared canSpeedTest, no region is tried and the
                    // stream is only closed at the end.
                    if (canSpeedTest){
                        selectedRegion = null;
                        int state = -1;
                        // Reset first, so a test that measures nothing leaves a bitrate of 0.
                        mStartOverAllBitrate = 0;
                        for (String region : availableRegion) {
                            selectedRegion = region;
                            // The current time makes each test stream name distinct.
                            String speedTestStreamingLink = "rtmp://" + region + "/stream/" + System.currentTimeMillis();
                            Logger.d("Publisher: testing speed, link - " + speedTestStreamingLink);
                            int res;
                            try {
                                res = MainWorker.checkNativeStatus(NativeMethods.open(
                                        speedTestStreamingLink, 5000, 1280, 960), "NativeMethods.open()");
                            } catch (Exception e) {
                                Logger.e(e.getMessage(), e);
                                res = 2;
                            }
                            Logger.d("Publisher: link opened");
                            if (res == 0) {
                                EncodedData encodedData = new EncodedData(null, 0, 0, 0);
                                byte[] longByte = new byte[8];
                                byte[] head = new byte[2];
                                long bytesSent = 0;
                                long startTimeTest = 0;
                                long startTime = System.currentTimeMillis();
                                try {
                                    // Runs for at most 2000 ms, and stops early on cancel or when
                                    // no header bytes are left.
                                    while (System.currentTimeMillis() - startTime < 2000 && canSpeedTest && inputStream.read(head, 0, 2) > 0) {
                                        // Only data sent after the first second is counted
                                        if (startTimeTest == 0 && System.currentTimeMillis() - startTime > 1000) {
                                            // The window restarts the byte count, so the first
                                            // second's bytes are not included in the result.
                                            startTimeTest = System.currentTimeMillis();
                                            bytesSent = 0;
                                        }
                                        // Each packet is 2 header bytes (type, flag), an 8-byte
                                        // pts, an 8-byte length and the payload, which is why 18 +
                                        // length bytes are counted.
                                        encodedData.pocketType = head[0];
                                        encodedData.encoderFlag = head[1];
                                        readFully(inputStream, longByte, 8);
                                        encodedData.pts = bytesToLong(longByte);
                                        readFully(inputStream, longByte, 8);
                                        int length = (int) bytesToLong(longByte);
                                        bytesSent += 18 + length;
                                        encodedData.data = new byte[length];
                                        readFully(inputStream, encodedData.data, length);
                                        if (!canSpeedTest) {
                                            break;
                                        }
                                        res = NativeMethods.send(encodedData.data, encodedData.data.length, encodedData.pts, encodedData.encoderFlag,
                                                encodedData.pocketType);
                                        // Any send result other than 6 ends the loop.
                                        if (res != 6) {
                                            Logger.e("Publisher: testing bitrate failed " + res);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.e(e.getMessage());
                                    // An exception discards the count, so a started window gives a
                                    // bitrate of 0.
                                    bytesSent = 0;
                                } finally {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    NativeMethods.close();
                                    // A bitrate is computed only if the measuring window started,
                                    // that is, the loop ran past its first second.
                                    if (startTimeTest != 0) {
                                        int diff = (int) (System.currentTimeMillis() - startTimeTest);
                                        if (diff > 0 && canSpeedTest) {
                                            // Bits per second: 125000 bytes over 1000 ms give
                                            // 125000 * 8 * 1000 / 1000 = 1000000.
                                            mStartOverAllBitrate = (int) ((bytesSent << 3) * 1000 / diff);
                                            Logger.d("Publisher: diff = " + diff);
                                        } else {
                                            if (!canSpeedTest) {
                                                Logger.e("Failed");
                                                // A cancelled test records no result and moves on to
                                                // the next region.
                                                continue;
                                            }else {
                                                Logger.e("Publisher: testing bitrate failed time diff <= 0");
                                            }
                                        }
                                    }
                                    Logger.d("Publisher: bytesSent = " + bytesSent);
                                    Logger.d("Publisher: tested bitrate = " + mStartOverAllBitrate);
                                    // The first region whose link opened ends the region loop,
                                    // whether or not a bitrate was measured.
                                    state = 0;
                                    mPending.set(false);
                                    break;
                                }
                            } else {
                                Logger.e("Publisher: testing bitrate failed NativeMethods.open " + res);
                            }
                            mPending.set(false);
                        }
                        // State 0 if a region opened, otherwise 15.
                        if (state != 0) {
                            setState(15);
                        } else {
                            setState(0);
                        }
                    }
                    try {
                        // Closes the test stream on every path, including when the test was
                        // skipped.
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        private long bytesToLong(byte[] bytes) {
            // ByteBuffer is big-endian by default, so bytes 00 00 00 00 00 00 01 00 read as 256.
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.put(bytes);
            buffer.flip();//need flip
            return buffer.getLong();
        }

        /**
         * A single read may return fewer bytes than asked, so reading repeats until length bytes
         * arrive; end of stream before that throws.
         */
        private void readFully(InputStream in, byte[] bytes, int length) throws IOException {
            int offset = 0;
            while (offset < length) {
                int n = in.read(bytes, offset, length - offset);
                if (n < 0) {
                    throw new IOException("Unexpected end of stream");
                }
                offset += n;
            }
        }

        private void release() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after all earlier posted actions, then quits the looper, so this thread
                    // ends.
                    NativeMethods.release();
                    Logger.d("Publisher: released");
                    PublisherHandlerThread.this.quit();
                }
            });

        }
    }


}
