/*
 * Streams a GoPro feed through a RepeaterImpl. foreground() adds a SurfaceView to the preview
 * frame given to init(), and then either sends the user to the write-settings permission page or
 * creates the repeater and starts its preview on that surface. The repeater reports state codes to
 * onRepeaterStateChangedListener, where code 32 (preview) and code 64 (cellular network) each set
 * a flag on the main thread, and READY_TO_STREAM is broadcast locally when the second of the two
 * arrives. startStreaming() then starts the repeater with a URL, and stopStreaming() stops it,
 * stops GoProService and resets the flags. The repeater and the initialized flag are static, so
 * all instances share them, and progress is also written to the "GO_PRO" shared preferences.
 */
package com.solletra.live.gopro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solletra.core.R;
import com.solletra.live.ICameraController;
import com.sg.lanronia.library.Logger;
import com.sg.lanronia.library.Parameters;
import com.sg.lanronia.library.RepeaterImpl;
import com.sg.lanronia.library.callbacks.OnDataReceiveChangedListener;
import com.sg.lanronia.library.callbacks.OnDataSentChangedListener;
import com.sg.lanronia.library.callbacks.OnQueueChangedListener;
import com.sg.lanronia.library.callbacks.OnRepeaterStateChangedListener;
import com.sg.lanronia.library.callbacks.OnStopListener;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Camera controller that previews the GoPro feed through an LanroNia on a SurfaceView, which
 * is added to the preview frame handed to init().
 */
public class GoProController implements SurfaceHolder.Callback, ICameraController,
        OnDataReceiveChangedListener, OnDataSentChangedListener, OnQueueChangedListener, OnRepeaterStateChangedListener, OnStopListener {

    private static final String GO_PRO = "GO_PRO";
    /**
     * Null until updateGoPro() creates it, and null again after stopStreaming().
     */
    private static RepeaterImpl mRepeater;
    /**
     * Each flag is set on the main thread by its state callback (32 for preview, 64 for cellular),
     * and only stopStreaming() clears them.
     */
    private boolean cellularReady, previewReady;
    private Context context;
    private SurfaceView surfaceView;
    private FrameLayout previewView;
    /**
     * Non-null only while holderInterval() is polling for a valid surface.
     */
    private Timer holderTimer;
    private String hash;
    /**
     * Set true the first time updateGoPro() takes its else branch, and cleared only by
     * stopStreaming().
     */
    private static boolean goProInitialized;


    @Override
    public void setDisplayRotation(int rotation) {

    }

    @Override
    public void switchCamera() {

    }

    /**
     * Must run before foreground(), startStreaming() or stopStreaming(), which use the stored
     * context and preview frame.
     */
    @Override
    public void init(String hash, Context context, FrameLayout preview) {
        this.hash = hash;
        this.context = context;
        previewView = preview;
    }


    @Override
    public void destroy() {
        // The static field is read before stopStreaming() nulls it, so release() still reaches the
        // repeater that was just stopped.
        final RepeaterImpl repeater = mRepeater;
        stopStreaming();
        if (repeater != null) {
            repeater.release();
        }
    }


    @Override
    public void foreground() {
        // Each return to the foreground goes through updateGoPro(), which either builds the view
        // and the repeater or only reattaches the surface.
        updateGoPro();
    }

    @Override
    public void background() {
        // The repeater is kept, not stopped, so a later foreground() can reattach the surface to
        // it.
        if (surfaceView != null)
            surfaceView.setVisibility(View.GONE);
        if (mRepeater != null)
            mRepeater.moveToBackground();
    }

    @Override
    public void stopStreaming() {
        // The timer is cancelled even when no repeater exists, but the service stop, the
        // preference write and the flag resets happen only when one does.
        if (holderTimer != null) {
            holderTimer.cancel();
            holderTimer = null;
        }
        if (mRepeater != null) {
            // stop() returns a status code that is only logged.
            final int stop = mRepeater.stop();
            Timber.i("stopStreaming " + stop);
            final Intent intent = new Intent(context, GoProService.class);
            context.stopService(intent);
            SharedPreferences sharedPref = context.getSharedPreferences(GO_PRO, 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("streaming", false);
            editor.apply();
            // With these cleared, the next foreground() takes the else branch of updateGoPro() and
            // builds a new repeater.
            mRepeater = null;
            goProInitialized = false;
            cellularReady = false;
            previewReady = false;
        }
    }


    /**
     * Starts GoProService, which pins an ongoing foreground notification while the repeater runs.
     */
    private void onGoProRepeating() {
        final Intent intent = new Intent(context, GoProService.class);
        this.context.startService(intent);
    }

    private void onCellularNetworkReady() {
        // The flag update is posted to the main looper, as in onGoProPreview(), so the two updates
        // run one after the other and whichever comes second sees the other flag set and sends the
        // broadcast.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                cellularReady = true;
                if (previewReady)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("READY_TO_STREAM"));
            }
        });
    }

    /**
     * Adds a full-size SurfaceView, pushed down by the live_margin dimension, and updateGoPro()
     * calls this only when no view exists yet, so repeated foreground() calls do not stack views.
     */
    public void initCamera() {
        surfaceView = new SurfaceView(context);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        p.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.live_margin), 0, 0);
        previewView.addView(surfaceView, p);
    }

    private void updateGoPro() {
        if (surfaceView == null) {
            initCamera();
        }
        // Once initialized, only the surface is reattached. If it is not yet valid,
        // holderInterval() keeps retrying. Without a repeater, the branch below runs again once
        // the user has granted the permission.
        if (goProInitialized && (mRepeater != null
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context))) {
            if (mRepeater != null) {
                Timber.i("updatesurface");
                surfaceView.setVisibility(View.VISIBLE);
                // A surface that is not yet valid is not passed on, and polling hands it over once
                // it becomes valid.
                if (surfaceView != null && surfaceView.getHolder().getSurface().isValid())
                    mRepeater.updateSurface(surfaceView);
                else {
                    holderInterval();
                }
            }

        } else {
            // Set before the permission check, so the settings page opens at most once until
            // stopStreaming() clears the flag.
            goProInitialized = true;
            // On API 23 and later without the write-settings permission, the user is sent to this
            // app's system settings page and no repeater is created on this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            } else if (surfaceView != null) {
                surfaceView.setVisibility(View.VISIBLE);
                mRepeater = new RepeaterImpl();
                // init() registers this controller for state codes, and its result is only logged.
                Logger.d("initRepeater status " + mRepeater.init(context, this));
                // preview() renders the feed on the surface, and the "preview" preference records
                // that it began.
                mRepeater.preview(surfaceView, this);
                SharedPreferences sharedPref = context.getSharedPreferences(GO_PRO, 0);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("preview", true);
                editor.apply();
            } else {
                Timber.e("no view");
            }

        }
    }

    @Override
    public void startStreaming(String url, String id) {
        Timber.i("url " + url);
        Parameters parameters = new Parameters(url);
        int res = mRepeater.start(parameters, this, this, this, this);
        // A non-zero result is only logged, and the "streaming" flag is still written as true.
        if (res != 0)
            Timber.e("Not ok");
        SharedPreferences sharedPref = context.getSharedPreferences(GO_PRO, 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("streaming", true);
        // id must parse as a long, otherwise Long.valueOf throws NumberFormatException after the
        // repeater has already been started.
        editor.putLong("id", Long.valueOf(id));
        editor.apply();
        Timber.e(res + "");
    }

    // Polls until the surface is valid, then hands it to the repeater
    private void holderInterval() {
        // Cancelling the earlier timer keeps only one poll running at a time.
        if (holderTimer != null)
            holderTimer.cancel();
        // The task cancels this local copy, so it stops itself even if holderTimer has since been
        // replaced or cleared.
        final Timer timer = new Timer();
        holderTimer = timer;
        // The first check runs after 300 ms and then every 300 ms on the Timer's own thread. The
        // timer is cancelled after a valid surface has been handed over, when it is replaced, or
        // by stopStreaming().
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean valid = hasValidSurface();
                Timber.i("valid ? " + valid);
                if (valid) {
                    timer.cancel();
                    timer.purge();
                }
            }
        }, 300, 300);
    }

    private boolean hasValidSurface() {
        if (surfaceView != null && surfaceView.getHolder().getSurface().isValid()) {
            // Side effect: a valid surface is passed to the repeater, if any, before true is returned.
            final RepeaterImpl repeater = mRepeater;
            if (repeater != null)
                repeater.updateSurface(surfaceView);
            return true;
        } else return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Timber.i("surfaceCreated");
        Timber.i("mPublisher" + mRepeater);
        if (mRepeater != null) {
            Timber.i("updatesurface");
            mRepeater.updateSurface(surfaceView);
        }
    }

    @Override
    public void onRepeaterStateChangedListener(int state) {
        Timber.d("State  " + state);
        switch (state) {
            case 1:
                Logger.d("INITIALIZED_STATE/STOPPED_STATE");
                showToast("INITIALIZED_STATE/STOPPED_STATE");
                break;
            case 2:
                Logger.d("REPEATING_STATE");
                showToast("REPEATING_STATE");
                break;
            case 4:
                Logger.d("STARTING_REPEAT_STATE");
                started();
                break;
            case 8:
                Logger.d("STOPPING_REPEAT_STATE");
                break;
            case 32:
                onGoProPreview();
                break;
            case 64:
                onCellularNetworkReady();
                break;
            default:
                Logger.d("default " + state);
                showToast("default");
                break;
        }
    }

    private void started() {
        // Stores the wall-clock start time in milliseconds under "time", then tells local
        // listeners that the broadcast has started.
        SharedPreferences sharedPref = context.getSharedPreferences(GO_PRO, 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("time", System.currentTimeMillis());
        editor.apply();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROADCAST_STARTED"));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Timber.d("surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Timber.d("surfaceDestroyed");
    }

    @Override
    public void onDataReceiveChangedListener(int value) {
        Timber.i("onDataReceiveChangedListener " + value);
    }

    @Override
    public void onDataSentChangedListener(int value) {
        Timber.i("onDataSentChangedListener " + value);
    }

    @Override
    public void onQueueChangedListener(int value) {
        Timber.d("onQueueChangedListener " + value);
    }

    @Override
    public void onStop(int status) {
        Timber.i("gopro " + status);
    }


    private void showToast(final String text) {
    }


    private void onGoProPreview() {
        // Runs on the main thread like onCellularNetworkReady(). If code 64 came first,
        // cellularReady is already true and READY_TO_STREAM goes out here; otherwise
        // onCellularNetworkReady() sends it later. GO_PRO_MODE and the service start happen on
        // every preview callback either way.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                previewReady = true;
                if (cellularReady)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("READY_TO_STREAM"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("GO_PRO_MODE"));
                onGoProRepeating();
            }
        });
    }


}
