/*
 * Runs a live video publisher. It keeps a PublisherImpl attached to a preview frame, starts and
 * stops the outgoing stream, retries failed starts and reports the camera rotation to the server.
 * init() must run first to supply hash, context and preview. initCamera(), also called from
 * foreground(), then creates the publisher that startStreaming() needs. Publisher state callbacks
 * are reposted to the main looper: the first STREAMING_STATE records the start time, pushes the
 * rotation and sends a local broadcast, while states 10 and 0 lead back into restartStream() or
 * startStreaming(). The shared streaming and stopped flags decide whether a pending retry or
 * resume still goes ahead.
 */
package com.solletra.live.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solletra.core.Error;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.live.ICameraController;
import com.solletra.live.LiveService;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.sg.evnotec.PublisherImpl;
import com.sg.evnotec.callbacks.OnBitrateChangedListener;
import com.sg.evnotec.callbacks.OnConnectionStateListener;
import com.sg.evnotec.callbacks.OnDataSentChangedListener;
import com.sg.evnotec.callbacks.OnPublisherStateChangedListener;

import okhttp3.ResponseBody;
import retrofit2.Call;
import timber.log.Timber;

public class CameraController implements ICameraController, OnBitrateChangedListener,
        OnConnectionStateListener, OnDataSentChangedListener, OnPublisherStateChangedListener {

    private Context context;

    private String hash;

    private FrameLayout previewView;

    /**
     * Holds 0 or 1, matching Camera.CameraInfo.CAMERA_FACING_BACK and FRONT. It is persisted in
     * the PREFERRED_CAMERA preferences so the next initCamera() opens the same camera.
     */
    private int mCurrentCameraId;

    /**
     * Stays null until initCamera(); background() releases it but keeps the reference until
     * foreground() replaces it.
     */
    private PublisherImpl mPublisher;

    /**
     * Wall-clock time in milliseconds of the first STREAMING_STATE, and 0 until then. Nothing
     * resets it, so the one-time setup in state 1 runs once and foreground() later treats the
     * stream as having started.
     */
    private long start;

    /**
     * url and id are remembered so retries and resumes can restart the same stream; id also names
     * the stream in rotation reports.
     */
    private String url;

    private String id;

    /**
     * Set to true by startStreaming() and to false by stopStreaming() and background(). A delayed
     * retry or a state-0 restart goes ahead only while it is true.
     */
    private boolean streaming;

    /**
     * Raised by each restartStream() call and reset only on the first STREAMING_STATE. It is used
     * as the attempt number in analytics and by foreground() to resume an interrupted retry.
     */
    private int retryCount;

    /**
     * Private and only ever set to true, so after one stopStreaming() no later retry, state-0
     * restart or retry-based resume happens for this controller.
     */
    private boolean stopped;

    public CameraController() {
    }

    /**
     * Needs init() first, since context and previewView come from there. The preferred camera
     * defaults to the back camera, and the display rotation is set before initPublisher so the
     * preview starts out oriented correctly.
     */
    public void initCamera() {
        mPublisher = new PublisherImpl();
        SharedPreferences cameraPref = context.getSharedPreferences("PREFERRED_CAMERA", Context.MODE_PRIVATE);
        mCurrentCameraId = cameraPref.getInt(context.getResources().getString(2131362184), Camera.CameraInfo.CAMERA_FACING_BACK);

        WindowManager win = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int displayRotation = win.getDefaultDisplay().getRotation();
        mPublisher.setDisplayRotation(displayRotation);
        int error = mPublisher.initPublisher(mCurrentCameraId, previewView, context, this);
        if (error == -1) {
        }
    }

    @Override
    public void switchCamera() {
        if (mPublisher == null || mPublisher.getState() == 5) return; //don't interrupt camera switching (5 = camera switching state)

        // Toggles between the two ids; any value other than 0 becomes 0. If switchCamera returns
        // non-zero the previous id is restored, so the value saved below is still the camera in
        // use.
        int prevCamId = mCurrentCameraId;
        if (mCurrentCameraId == 0) {
            mCurrentCameraId = 1;
        } else {
            mCurrentCameraId = 0;
        }
        int error = mPublisher.switchCamera(mCurrentCameraId);

        if (error != 0) {
            mCurrentCameraId = prevCamId;
        }

        SharedPreferences cameraPref = context.getSharedPreferences("PREFERRED_CAMERA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cameraPref.edit();
        editor.putInt(context.getString(2131362184), mCurrentCameraId);
        editor.apply();
    }

    @Override
    public void init(String hash, Context context, FrameLayout preview) {
        this.hash = hash;
        this.context = context;
        previewView = preview;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void stopStreaming() {
        Timber.e("stopStreaming");
        streaming = false;
        // Stopping stops the stream but keeps the publisher; only background() releases it.
        stopped = true;
        if (mPublisher != null) {
            mPublisher.stopStream();
        }
    }

    @Override
    public void startStreaming(String url, String id) {
        this.url = url;
        this.id = id;
        streaming = true;
        int error = mPublisher.startStream(url, this, this, this);
        if (error != 0) {
            Answers.getInstance().logCustom(new CustomEvent("Live Stream Reconnect")
                    .putCustomAttribute("Reconnection", url + ". Attempt #" + retryCount));
            restartStream();
        } else {
            Answers.getInstance().logCustom(new CustomEvent("Live Stream Started"));
        }
    }

    private void restartStream() {
        retryCount++;
        // The retry runs 3000 ms later on the main thread and checks the flags only then, so a
        // stopStreaming() or background() during the wait cancels it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (streaming && !stopped) {
                    startStreaming(url, id);
                }
            }
        }, 3000);
    }

    @Override
    public void onConnect() {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onDataSentChanged(int bitrate) {

    }

    @Override
    public void setDisplayRotation(int displayRotation) {

        // With no publisher the rotation is neither applied nor reported.
        if (mPublisher != null) {
            mPublisher.setDisplayRotation(displayRotation);
            pushRotation(mPublisher.getDisplayRotationInDegree());
        }

    }

    private void pushRotation(int rotation) {
        // The report is sent asynchronously with the stream id and hash. A failure is only logged
        // and nothing retries it.
        LiveService service = ServiceBuilder.build(LiveService.class);
        Call<ResponseBody> request = service.sendRotation(id, rotation, hash);
        RetrofitCallback<Error> callback = new RetrofitCallback<Error>(Error.class) {
            @Override
            protected void onFailure(String message) {
                Timber.e(message);
            }

            @Override
            public void onSuccess(Error result) {
                Timber.d("%s %d", result.getError(), rotation);
            }
        };
        request.enqueue(callback);
    }

    @Override
    public void foreground() {
        // Reinitialises only if init() supplied a preview. Streaming resumes only if a stream
        // already reached STREAMING_STATE (start > 0) or a retry was under way and not stopped.
        if (previewView != null) {
            initCamera();
            if (start > 0 || (retryCount > 0 && !stopped)) {
                startStreaming(url, id);
            }
        }
    }

    @Override
    public void background() {
        // Unlike stopStreaming() this leaves stopped unchanged, so foreground() can resume the
        // stream after initCamera() builds a new publisher.
        streaming = false;
        if (mPublisher != null) {
            mPublisher.stopStream();
            mPublisher.releasePublisher();
        }
    }

    @Override
    public void onPublisherStateChanged(final int state) {
        // Reposting to the main looper means the handling, including Toasts, broadcasts and field
        // updates, runs on the main thread whichever thread the publisher calls from.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                switch (state) {
                    case 1://STREAMING_STATE
                        Timber.d("STREAMING_STATE");
                        // Guards the one-time setup for the first successful stream: the retry
                        // count is cleared, the rotation is reported, the start time is set and
                        // BROADCAST_STARTED is sent.
                        if (start == 0) {
                            retryCount = 0;
                            pushRotation(mPublisher.getDisplayRotationInDegree());
                            start = System.currentTimeMillis();
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROADCAST_STARTED"));
                        }
                        break;
                    case 2:
                        Timber.d("CONNECTION_ABORTED_STATE");
                        Toast.makeText(context, "Connection failed. Reconnect...", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Timber.d("STARTING_STREAM_STATE");
                        break;
                    case 4:
                        Timber.d("STOPPING_STREAM_STATE");
                        break;
                    case 5:
                        Timber.d("CAMERA_SWITCHING_STATE");
                        break;
                    case 6:
                        Timber.d("CAMERA_SWITCHED_STATE");
                        // A camera switch changes the reported rotation, but it is sent only once
                        // streaming has begun.
                        if (start != 0) {
                            pushRotation(mPublisher.getDisplayRotationInDegree());
                        }
                        break;
                    case 7:
                        Timber.d("FAILED_STATE");
                        break;
                    case 8:
                        Timber.d("CHANGING_BITRATE_STATE");
                        break;
                    case 9:
                        Timber.d("LOADING_STATE");
                        break;
                    case 10:
                        // A retry is scheduled unless streaming was explicitly stopped; the
                        // streaming flag is checked again when the delayed retry runs.
                        if (!stopped) {
                            restartStream();
                        }
                        break;
                    case 15://Failed to stream
                        Timber.d("FAILED_TO_STREAM_STATE");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FAILED_TO_STREAM"));
                        break;
                    case 0:
                        // Restarts a stream that was requested and not stopped. READY_TO_STREAM is
                        // broadcast in either case.
                        if (streaming && !stopped) {
                            startStreaming(url, id);
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("READY_TO_STREAM"));
                        break;
                    default:
                        Timber.d("default");
                        break;
                }

            }
        });
    }

    @Override
    public void onBitrateChanged(int bitrate) {

    }

}
