/*
 * Polls a camera's status over HTTP by running a list of poll tasks in rounds on one background
 * thread. Status commands add their tasks when registered and remove them when unregistered.
 * doStart and doStop, hooks of StatusUpdaterBase, begin and end the rounds. Each round runs every
 * task in list order, logging and skipping failures, then schedules the next round mPollIntervalMs
 * later. No next round is scheduled if doStop cleared mPolling or finish shut the executor down.
 * Poll tasks reach the HTTP client and the camera-network check through getIHttpClient and
 * isCurrentNetworkACamera.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.status.ICameraStatusCommand;
import com.torterex.wsdk.domain.camera.status.StatusUpdaterBase;
import com.torterex.wsdk.domain.camera.status.SupportedStatusProvider;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Polls a gpControl camera's status over HTTP: while any status is registered, the poll tasks the
 * status commands added run one after another, then again after the poll interval.
 */
public class GpControlHttpStatusUpdater extends StatusUpdaterBase {

    public static final String TAG = GpControlHttpStatusUpdater.class.getSimpleName();
    static final int DEFAULT_POLL_INTERVAL_MS = 1000;

    private final ICameraNetworkMonitor mCameraNetworkMonitor;
    private final IHttpClient mHttpClient;
    private final SparseIntArray mSupportedStatuses = SupportedStatusProvider.createGpControlHttpSupportedStatus();
    /**
     * Lets the poll thread iterate while other threads add or remove tasks; a round works on the
     * list as it stood when that round began.
     */
    private final List<Callable<Void>> mPollTasks = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Volatile so that a value set from another thread is seen by the poll thread; a new interval
     * takes effect at the next rescheduling.
     */
    private volatile int mPollIntervalMs = DEFAULT_POLL_INTERVAL_MS;
    /**
     * The pending or running round, or null when stopped; it is read and written only under this
     * object's lock.
     */
    private ScheduledFuture<?> mPolling;

    public GpControlHttpStatusUpdater(Context context, String ssid,
                                      IDisconnectionMonitor disconnectionMonitor,
                                      ICameraNetworkMonitor cameraNetworkMonitor,
                                      IHttpClient httpClient, boolean isConnected) {
        super(context, disconnectionMonitor, GpNetworkType.WIFI, ssid, isConnected);
        mCameraNetworkMonitor = cameraNetworkMonitor;
        mHttpClient = httpClient;
    }

    @Override
    public void registerStatus(ICameraStatusCommand cameraStatusCommand) {
        // the command adds its poll task first, so the first poll already runs it
        cameraStatusCommand.register(this);
        super.registerStatus(cameraStatusCommand);
    }

    @Override
    public void unregisterStatus(ICameraStatusCommand cameraStatusCommand, boolean disconnectOnEmptyRegister) {
        super.unregisterStatus(cameraStatusCommand, disconnectOnEmptyRegister);
        cameraStatusCommand.unregister(this);
    }

    @Override
    public boolean supportsStatus(int statusId) {
        // An id counts as supported when the map holds it with any value other than -1, which is
        // the default returned for absent ids.
        return mSupportedStatuses.get(statusId, -1) != -1;
    }

    public void addPollTask(Callable<Void> task) {
        // Adding the same task (by equals) twice keeps a single copy, so it runs once per round.
        if (!mPollTasks.contains(task)) {
            mPollTasks.add(task);
        }
    }

    public void removePollTask(Callable<Void> task) {
        mPollTasks.remove(task);
    }

    /**
     * @param intervalMs the pause between polls; values below 1 are ignored
     */
    public void setPollInterval(int intervalMs) {
        // For example, setPollInterval(0) keeps the previous interval, 1000 ms by default.
        if (intervalMs > 0) {
            mPollIntervalMs = intervalMs;
        }
    }

    public IHttpClient getIHttpClient() {
        return mHttpClient;
    }

    public boolean isCurrentNetworkACamera() {
        return mCameraNetworkMonitor.isCurrentNetworkACamera();
    }

    @Override
    protected synchronized void doStart() {
        // The null check stops a second call from starting a second chain of rounds. After finish
        // the executor is shut down, and schedule would reject the task, so nothing is started.
        if (mPolling == null && !mExecutor.isShutdown()) {
            mPolling = mExecutor.schedule(mPoll, 0, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected synchronized void doStop() {
        if (mPolling != null) {
            // cancel(false) does not interrupt a round already running; that round then finds
            // mPolling null and schedules nothing.
            mPolling.cancel(false);
            mPolling = null;
        }
    }

    @Override
    public void finish() {
        doStop();
        // Runs after doStop, so no new round is queued; shutdownNow interrupts a running round,
        // and the executor cannot be restarted.
        mExecutor.shutdownNow();
    }

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            for (Callable<Void> task : mPollTasks) {
                try {
                    task.call();
                } catch (Exception e) {
                    Log.w(TAG, "poll task failed: " + e);
                }
            }
            // The check and the rescheduling hold the same lock as doStart and doStop, so a stop
            // cannot slip between them.
            synchronized (GpControlHttpStatusUpdater.this) {
                // stopped while polling: no next round
                if (mPolling != null && !mExecutor.isShutdown()) {
                    // started again while polling: this round carries on the one chain
                    mPolling.cancel(false);
                    // The next round is scheduled only after this one ends, so rounds never
                    // overlap. The real period is the interval plus the round's duration: 1000 ms
                    // with tasks taking 300 ms gives a round about every 1300 ms.
                    mPolling = mExecutor.schedule(this, mPollIntervalMs, TimeUnit.MILLISECONDS);
                }
            }
        }
    };
}
