/*
 * Holds the MainWorker for one RepeaterImpl and turns that instance's start, preview, stop and
 * release requests into worker calls, closing the native receiver and streamer links on every
 * stop. Instances come only from getInstance, which returns null when the worker cannot be built.
 * start, stop and preview return 6 when there is no worker, and releaseRepeater clears it after a
 * final stop with reason 1, so later calls to those three also return 6.
 */
package com.sg.lanronia.library;

import android.content.Context;
import android.view.SurfaceView;

public class RepeaterManager
{
    private RepeaterImpl mRepeaterImpl;
    private MainWorker mMainWorker;
    private Context context;

    private RepeaterManager(Context context)
    {
        this.context = context;
    }

    private int createRepeater(RepeaterImpl repeaterImpl)
    {
        mRepeaterImpl = repeaterImpl;

        try
        {
            // Any exception from the worker constructor becomes 2, which getInstance turns into a
            // null manager.
            mMainWorker = new MainWorker(context, mRepeaterImpl, this);
        }
        catch (Exception e)
        {
            Logger.e("RepeaterManager: createRepeater() failed");

            return 2;
        }

        Logger.d("RepeaterManager: createRepeater() repeater successfully created");

        return 0;
    }

    void releaseRepeater()
    {
        if (mMainWorker != null)
        {
            // Runs the same stop path as a user stop, so both native links are closed and the stop
            // listener hears reason 1 unless the state is 1.
            stop(1);
            mMainWorker = null;

            Logger.d("RepeaterManager: releaseRepeater() repeater successfully released");
        }
    }

    int start(final Parameters parameters, final SurfaceView surfaceView)
    {
        int ret;

        if (mMainWorker == null)
        {
            Logger.e("RepeaterManager: start() repeater has not been initialized");
            ret = 6;
        }
        else
        {
            ret = mMainWorker.start(parameters, surfaceView);
        }

        return ret;
    }

    int stop(int reason)
    {
        int ret;
        boolean notify = true;

        if (mMainWorker == null)
        {
            Logger.e("RepeaterManager: stop() player has not been initialized");
            ret = 6;
        }
        else
        {
            // State 1 means init finished but nothing has started, so a stop then skips the stop
            // listener.
            if (mRepeaterImpl.getState() == 1)
            {
                notify = false;
            }

            // The worker's result is returned, but both native links are closed regardless; each
            // close does nothing if its link is not marked open.
            ret = mMainWorker.stop();
            NativeMethods.closeReceiverLink();
            NativeMethods.closeStreamerLink();
            Logger.e("NativeMethods.closeStreamerLink();");

            if (notify)
            {
                mRepeaterImpl.onStop(reason);
            }
        }

        return ret;
    }

    public void background()
    {
        mMainWorker.stopRenderer(100);
    }

    public int preview(final SurfaceView surfaceView)
    {
        int ret;
        if (mMainWorker == null)
        {
            Logger.e("RepeaterManager: start() repeater has not been initialized");
            ret = 6;
        }
        else
        {
            ret = mMainWorker.preview(surfaceView);
        }

        return ret;
    }

    static RepeaterManager getInstance(Context context, RepeaterImpl repeaterImpl)
    {
        // A failed createRepeater discards the new manager, so callers must check for null.
        RepeaterManager repeaterManager = new RepeaterManager(context);

        if (repeaterManager.createRepeater(repeaterImpl) != 0)
        {
            repeaterManager = null;
        }

        return repeaterManager;
    }

    public void update(SurfaceView surfaceView)
    {
        mMainWorker.update(surfaceView);
    }
}
