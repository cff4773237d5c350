/*
 * Runs a list of poll tasks on one background thread, a pass every second while polling is
 * started. Status commands attach through registerStatus and unregisterStatus. Those commands add
 * and remove poll tasks through addPollTask and removePollTask. doStart and doStop are
 * synchronized and create or cancel the single scheduled job. finish stops the job and shuts the
 * executor down, so a later doStart schedules nothing.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.status.ICameraStatusCommand;
import com.torterex.wsdk.domain.camera.status.StatusUpdaterBase;
import com.torterex.wsdk.domain.camera.status.SupportedStatusProvider;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Polls a legacy camera's status (camera/se) through its LegacyCameraCommandSender, once a
 * second while any status is registered.
 */
public class LegacyHttpStatusUpdater extends StatusUpdaterBase {

    private static final String TAG = LegacyHttpStatusUpdater.class.getSimpleName();
    private static final int POLL_INTERVAL_MS = 1000;

    private final LegacyCameraCommandSender mCommandSender;
    /**
     * Table of status ids this updater reports, filled by SupportedStatusProvider and only read by
     * supportsStatus.
     */
    private final SparseIntArray mSupportedStatuses = SupportedStatusProvider.createGpControlHttpSupportedStatus();
    /**
     * A copy-on-write list lets tasks be added or removed while a pass iterates. The pass runs
     * over a snapshot of the list, so a change takes effect on the next pass.
     */
    private final List<Callable<Void>> mPollTasks = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Non-null only while a polling job is scheduled; doStart and doStop read and clear it under
     * the object's lock.
     */
    private ScheduledFuture<?> mPolling;

    public LegacyHttpStatusUpdater(Context context, String ssid, IDisconnectionMonitor disconnectionMonitor,
                                   LegacyCameraCommandSender commandSender, boolean isConnected) {
        super(context, disconnectionMonitor, GpNetworkType.WIFI, ssid, isConnected);
        mCommandSender = commandSender;
    }

    @Override
    public void registerStatus(ICameraStatusCommand cameraStatusCommand) {
        // The command registers with this updater before the base class records it, and
        // unregisterStatus undoes the steps in reverse order.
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
        // A missing id yields the default -1, so only ids present in the table count as supported.
        // An entry whose stored value is itself -1 also reads as unsupported.
        return mSupportedStatuses.get(statusId, -1) != -1;
    }

    public LegacyCameraCommandSender getCommandSender() {
        return mCommandSender;
    }

    public void addPollTask(Callable<Void> task) {
        // The equals check keeps one task from running twice in a single pass when it is added
        // again.
        if (!mPollTasks.contains(task)) {
            mPollTasks.add(task);
        }
    }

    public void removePollTask(Callable<Void> task) {
        mPollTasks.remove(task);
    }

    @Override
    protected synchronized void doStart() {
        // The null check stops a second job from being scheduled. The isShutdown check matters
        // because scheduling on a shut-down executor throws RejectedExecutionException.
        if (mPolling == null && !mExecutor.isShutdown()) {
            // The first pass starts at once. Each later pass starts 1000 ms after the previous one
            // ends, so a slow pass pushes the next one back instead of overlapping it.
            mPolling = mExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    for (Callable<Void> task : mPollTasks) {
                        // Each task is guarded on its own, so one failure does not skip the
                        // remaining tasks. An exception escaping run would also stop all future
                        // runs of a fixed-delay schedule.
                        try {
                            task.call();
                        } catch (Exception e) {
                            Log.w(TAG, "poll task failed: " + e);
                        }
                    }
                }
            }, 0, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected synchronized void doStop() {
        if (mPolling != null) {
            // cancel(false) lets a pass already running finish. Clearing the field allows doStart
            // to schedule again.
            mPolling.cancel(false);
            mPolling = null;
        }
    }

    @Override
    public void finish() {
        doStop();
        // shutdownNow interrupts a running pass. After this, doStart's isShutdown guard makes it a
        // no-op.
        mExecutor.shutdownNow();
    }
}
