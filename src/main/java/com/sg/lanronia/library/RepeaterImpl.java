/*
 * Drives a repeater session: init loads the native libraries, creates the native side, requests a
 * Wi-Fi network and a cellular network, and builds a RepeaterManager; start, stop, preview and
 * release then hand work to a HandlerThread. Most actions are posted as Runnables to that thread's
 * looper, so they run one at a time in the order they were queued. The ConnectivityManager
 * callbacks bind one plain Socket to each network on that thread and set the bound flags that
 * start and preview check. State is an int reported to the state listener through setState, and
 * mPending is raised when start, stop, release or preview begins and cleared on several completion
 * and rejection paths.
 */
package com.sg.lanronia.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceView;

import com.sg.lanronia.library.callbacks.OnDataReceiveChangedListener;
import com.sg.lanronia.library.callbacks.OnDataSentChangedListener;
import com.sg.lanronia.library.callbacks.OnQueueChangedListener;
import com.sg.lanronia.library.callbacks.OnRepeaterStateChangedListener;
import com.sg.lanronia.library.callbacks.OnStopListener;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RepeaterImpl
{
    private static final String TAG = RepeaterImpl.class.getSimpleName();
    /**
     * Static, so the libraries load at most once per process; a failed load leaves it false, and
     * the next init tries again.
     */
    private static boolean isLibrariesLoaded = false;

    /**
     * Starts true, so the instance counts as busy until init succeeds.
     */
    private AtomicBoolean mPending = new AtomicBoolean(true);
    public Context context;
    private RepeaterManager mRepeatManager;
    private RepeaterHandlerThread mRepeaterHandlerThread;
    private OnRepeaterStateChangedListener mOnRepeaterStateChangedListener;
    private OnDataReceiveChangedListener mOnDataReceiveChangedListener;
    private OnDataSentChangedListener mOnDataSentChangedListener;
    private OnStopListener mOnStopListener;
    private OnQueueChangedListener mOnQueueChangedListener;
    /**
     * Volatile because setState runs on both the caller's thread and the handler thread; it is 0
     * before init and after the release action, 1 after init, 4 while a start is queued, 2 once
     * started, 8 while stopping or after a failed start, and 64 after the cellular socket binds.
     */
    private volatile int mState;

    Network mCellNetwork;
    Network mWifiNetwork;
    /**
     * Set true only on the handler thread after Network.bindSocket succeeds, and reset by
     * bindEmptySocket and by onLost; start needs both flags, preview only the Wi-Fi one.
     */
    private volatile boolean isWifiSocketBinded;
    private volatile boolean isCellSocketBinded;
    public Socket mCellSocket;
    public Socket mWifiSocket;

    /**
     * Set when preview is refused for lack of a bound Wi-Fi socket, so the Wi-Fi bind calls
     * preview again with the saved surface.
     */
    private boolean requested;
    private SurfaceView surfaceView;

    /**
     * Returns 0 when the libraries are already loaded or load now, and 2 on any Throwable,
     * including a loadLibrary failure or the exception thrown below for other ABIs.
     */
    private synchronized int loadLibraries()
    {
        int result = 0;

        if (!isLibrariesLoaded)
        {
            try
            {
                Logger.d("Loading lanronia libraries");
                String ARCH = Build.CPU_ABI;

                Logger.d("ARCH - " + ARCH);

                // Only the two 32-bit ARM ABI names are accepted, and both load the same
                // armeabi-v7a build, with ffmpeg loaded first.
                if (ARCH.equalsIgnoreCase("armeabi-v7a") || ARCH.equalsIgnoreCase("armeabi"))
                {
                    System.loadLibrary("ffmpeg");
                    System.loadLibrary("lanronia_armeabi-v7a");
                }
                else
                {
                    Logger.e("Unsupported ARCH");
                    throw new Exception("Unsupported ARCH");
                }

                isLibrariesLoaded = true;

                Logger.d("Libraries are loaded");
            }
            catch (Throwable t)
            {
                isLibrariesLoaded = false;
                Logger.e("Libraries loading failed");
                Logger.e(t.getMessage(),t);
                result = 2;
            }
        }

        return result;
    }



    /**
     * Returns the loader's error, 6 when mState is not 0, the mapped status if native create
     * fails, or 2 when no manager can be built; only that last path has network requests to undo.
     */
    public int init(Context context, OnRepeaterStateChangedListener onRepeaterStateChangedListener)
    {
        int ret = loadLibraries();

        if (ret != 0)
        {
            return ret;
        }

        // Checked after loading, so a second init still goes through loadLibraries, which does
        // nothing once the libraries are loaded.
        if (mState != 0)
        {
            Logger.e("repeater already has been initialized, call release() first");
            return 6;
        }

        mOnRepeaterStateChangedListener = onRepeaterStateChangedListener;
        this.context = context;
        // The constructor starts the thread at once, so each failure path below must quit it.
        mRepeaterHandlerThread = new RepeaterHandlerThread();
        ret = NativeMethods.create();

        ret = NativeMethods.checkNativeStatus(ret);

        if (ret != 0)
        {
            mRepeaterHandlerThread.quitSafely();
            mRepeaterHandlerThread = null;
            return ret;
        }

        // Both network callbacks post binds to mRepeaterHandlerThread, which is why the thread
        // must exist before the requests are made.
        bindEmptySocket();

        mRepeatManager = RepeaterManager.getInstance(context, this);

        if (mRepeatManager == null)
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.unregisterNetworkCallback(networkCallback);
            cm.unregisterNetworkCallback(wifiCallback);
            mRepeaterHandlerThread.quitSafely();
            mRepeaterHandlerThread = null;
            return 2;
        }
        else
        {
            // Notifies the listener stored above, then marks the instance ready for start or
            // preview.
            setState(1);
            mPending.set(false);
            return 0;
        }
    }

    synchronized boolean setDefaultNetwork(Network network)
    {
        // API 23 and later use the instance method bindProcessToNetwork, older levels the static
        // setProcessDefaultNetwork; null clears the process binding. The result is only logged,
        // and true is returned either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean b = cm.bindProcessToNetwork(network);
            Logger.d("setProcessDefaultNetwork " + b);
        }
        else
        {
            boolean b = ConnectivityManager.setProcessDefaultNetwork(network);
            Logger.d("setProcessDefaultNetwork " + b);
        }
        return true;
    }

    private void bindEmptySocket()
    {
        Logger.d("RepeaterImpl: binding sockets");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Both flags and both sockets are reset before the requests, so a callback that fires at
        // once binds a fresh, unconnected socket.
        isCellSocketBinded = false;
        isWifiSocketBinded = false;

        try
        {
            if (mCellSocket != null && !mCellSocket.isClosed())
                mCellSocket.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            if (mWifiSocket != null && !mWifiSocket.isClosed())
                mWifiSocket.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        mCellSocket = new Socket();
        mWifiSocket = new Socket();


        NetworkRequest.Builder reqWifi = new NetworkRequest.Builder();
        // Dropping the internet requirement lets the Wi-Fi request match Wi-Fi networks that offer
        // no internet access, while the cellular request below keeps it.
        reqWifi.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        reqWifi.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        cm.requestNetwork(reqWifi.build(), wifiCallback);

        NetworkRequest.Builder reqNet = new NetworkRequest.Builder();
        reqNet.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        reqNet.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        NetworkRequest networkRequest = reqNet.build();

        // Both callbacks stay registered until release or a failed init unregisters them.
        cm.requestNetwork(networkRequest, networkCallback);
    }

    public void release()
    {
        // A stop is queued first unless the state is 1 or 8; the release action is then posted
        // after it, and quitSafely still runs messages that are already due, so both Runnables run
        // before the looper ends.
        mPending.set(true);
        if (mState != 1 && mState != 8)
        {
            stop();
        }

        // Cleared here, so state changes made after this point, including the final state 0, reach
        // no listener.
        mOnRepeaterStateChangedListener = null;

        if (mRepeaterHandlerThread != null)
        {
            mRepeaterHandlerThread.doAction(2);
            mRepeaterHandlerThread.quitSafely();
        }

        mRepeaterHandlerThread = null;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mWifiSocket != null && !mWifiSocket.isClosed())
        {
            try
            {
                mWifiSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        if (mCellSocket != null && !mCellSocket.isClosed())
        {
            try
            {
                mCellSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // Clears any process-wide network binding, stops both network requests and forgets the
        // networks, so a later init starts from no bound sockets.
        setDefaultNetwork(null);
        cm.unregisterNetworkCallback(networkCallback);
        cm.unregisterNetworkCallback(wifiCallback);
        mCellNetwork = null;
        mWifiNetwork = null;
    }

    public int start(Parameters parameters, OnDataReceiveChangedListener onDataReceiveChangedListener,
                     OnDataSentChangedListener onDataSentChangedListener,
        OnStopListener onStopListener, OnQueueChangedListener onQueueChangedListener)
    {
        // Returns 4 before touching the state when either socket is unbound, checking Wi-Fi first.
        // Otherwise it returns 0 before the start runs; the outcome comes later as state 2, or as
        // state 8 followed by a delayed stop with reason 4.
        mPending.set(true);
        int ret = 0;

        if (!isWifiSocketBinded)
        {
            Logger.e("Please check your wifi connection");
            ret = 4;
            mPending.set(false);
        }
        else if (!isCellSocketBinded)
        {
            Logger.e("Please check your cell connection");
            ret = 4;
            mPending.set(false);
        }
        else
        {
            setState(4);
            mOnDataReceiveChangedListener = onDataReceiveChangedListener;
            mOnDataSentChangedListener = onDataSentChangedListener;
            mOnStopListener = onStopListener;
            mOnQueueChangedListener = onQueueChangedListener;
            mRepeaterHandlerThread.doAction(0, parameters);
        }

        return ret;
    }

    public int stop()
    {
        Log.e(TAG, "state " + mState);
        // An unexpected state is only logged; a stop is still queued whenever the handler thread
        // exists.
        if (mState != 2 && mState != 4)
        {
            Log.e(TAG, "invalid state");
        }

        mPending.set(true);

        if (mRepeaterHandlerThread != null)
        {
            // A null params array selects the immediate stop, which calls the manager with reason
            // 1 and releases the instance if that stop fails.
            mRepeaterHandlerThread.doAction(1, (Object[]) null);
        }

        return 0;
    }

    /**
     * Used for network loss and failed starts: the delay goes to postDelayed and the reason
     * reaches the stop listener through RepeaterManager.stop, so stop(0, 2) on cellular loss runs
     * as soon as the thread is free.
     */
    int stop(int timeDelayMillis, int reason)
    {
        mPending.set(true);
        Object[] params = {new Integer(timeDelayMillis),
                new Integer(reason)};

        if (mRepeaterHandlerThread != null)
        {
            mRepeaterHandlerThread.doAction(1, params);
        }

        return 0;
    }

    public int getState()
    {
        return mState;
    }

    public int preview(SurfaceView surfaceView, OnRepeaterStateChangedListener onRepeaterStateChangedListener)
    {
        this.surfaceView = surfaceView;
        int ret = 0;
        mPending.set(true);

        // Needs only the Wi-Fi socket; when it is unbound this returns 4 and sets requested, so
        // the later Wi-Fi bind retries the preview.
        if (!isWifiSocketBinded)
        {
            requested = true;
            mOnRepeaterStateChangedListener = onRepeaterStateChangedListener;
            Logger.e("Please check your wifi connection");
            ret = 4;
            mPending.set(false);
        }
        else
        {
            mOnRepeaterStateChangedListener = onRepeaterStateChangedListener;
            Object[] params = {surfaceView};
            mRepeaterHandlerThread.doAction(5, params);
        }

        return ret;

    }

    void setState(int state)
    {
        // Only a change notifies the listener, so several stop paths that each set 8 report it
        // once; the listener may run on either the caller's thread or the handler thread.
        if (mState != state)
        {
            mState = state;

            if (mOnRepeaterStateChangedListener != null)
            {
                mOnRepeaterStateChangedListener.onRepeaterStateChangedListener(mState);
            }
        }
    }

    void onDataReceiveChanged(int bites)
    {
        // Each of these forwarders skips a null listener, since the data, stop and queue listeners
        // are stored only by start.
        if (mOnDataReceiveChangedListener != null)
        {
            mOnDataReceiveChangedListener.onDataReceiveChangedListener(bites);
        }
    }

    void onDataSentChanged(int bites)
    {
        if (mOnDataSentChangedListener != null)
        {
            mOnDataSentChangedListener.onDataSentChangedListener(bites);
        }
    }

    void onStop(int stopReason)
    {
        if (mOnStopListener != null)
        {
            mOnStopListener.onStop(stopReason);
        }
    }

    void onQueueChanged(int queueSize)
    {
        if (mOnQueueChangedListener != null)
        {
            mOnQueueChangedListener.onQueueChangedListener(queueSize);
        }
    }

    public void updateSurface(SurfaceView surfaceView)
    {
        this.surfaceView = surfaceView;
        Object[] params = {surfaceView};

        if (mRepeaterHandlerThread != null)
        {
            // Action 6 is not posted: the manager's update runs on the calling thread inside the
            // synchronized doAction.
            mRepeaterHandlerThread.doAction(6, params);
        }
    }

    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback()
    {
        @Override
        public void onAvailable(Network network)
        {
            super.onAvailable(network);
            Logger.d("Cell network is available");

            // Once the cellular socket is bound, further available networks are ignored; the bind
            // itself runs on the handler thread.
            if (!isCellSocketBinded)
            {
                mCellNetwork = network;
                Object[] params =
                {
                    network,
                    false
                };
                mRepeaterHandlerThread.doAction(4, params);
            }
        }

        @Override
        public void onLost(Network network)
        {
            // A stop with reason 2 is queued first, then the socket is closed and replaced with an
            // unbound one, so start returns 4 until a new network binds it.
            stop(0, 2);

            try
            {
                Logger.d("Cell network is lost, closing socket");

                if (mCellSocket != null && !mCellSocket.isClosed())
                    mCellSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // Only cellular loss clears the process default network.
            setDefaultNetwork(null);
            isCellSocketBinded = false;
            mCellSocket = new Socket();
            super.onLost(network);
        }
    };


    ConnectivityManager.NetworkCallback wifiCallback = new ConnectivityManager.NetworkCallback()
    {
        @Override
        public void onAvailable(Network network)
        {
            super.onAvailable(network);
            Logger.d("Wifi network is available");

            if (!isWifiSocketBinded)
            {
                mWifiNetwork = network;
                Object[] params =
                {
                    network,
                    true
                };
                mRepeaterHandlerThread.doAction(4, params);
            }
        }

        @Override
        public void onLost(Network network)
        {
            // Same sequence as cellular loss, with stop reason 3, and without clearing the process
            // default network.
            stop(0, 3);

            try
            {
                Logger.d("Wifi network is lost, closing socket");

                if (mWifiSocket != null && !mWifiSocket.isClosed())
                    mWifiSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            isWifiSocketBinded = false;
            mWifiSocket = new Socket();
            super.onLost(network);
        }
    };

    private class RepeaterHandlerThread extends HandlerThread
    {
        private Handler mHandler;

        RepeaterHandlerThread()
        {
            super("PublisherHandlerThread");
            start();
            // getLooper blocks until the started thread has its looper, so the Handler can be
            // built at once.
            mHandler = new Handler(getLooper());
        }

        // Action codes: 0 start, 1 stop, 2 release, 3 start with surface, 4 bind socket,
        // 5 preview, 6 update surface, 7 move to background.
        synchronized int doAction(int actionCode, Object... params)
        {
            // Always returns 0, since most cases only post work, so results surface later through
            // state changes and listeners; an unknown code does nothing.
            Logger.e("doAction " + actionCode );
            switch (actionCode)
            {
                case 0:
                    startAction((Parameters) params[0], null);
                    break;

                case 3:
                    startAction((Parameters) params[0], (SurfaceView) params[1]);
                    break;

                case 1:
                    if (params != null)
                    {
                        // The two values come from stop(int, int) as delay then reason; a null
                        // params array from stop() selects the immediate form.
                        stopAction(((Integer) params[0]).intValue(),((Integer) params[1]).intValue());
                    }
                    else
                    {
                        stopAction();
                    }
                    break;

                case 2:
                    // Calls the inner release, which posts the native teardown, not
                    // RepeaterImpl.release.
                    release();
                    break;

                case 4:
                    // true selects the Wi-Fi socket, false the cellular one.
                    bind((Network) params[0], (Boolean)params[1]);
                    break;

                case 5:
                    startPreview((SurfaceView) params[0]);
                    break;

                case 6:
                    updatePreview((SurfaceView) params[0]);
                    break;
                case 7:
                    moveToBackgroundAction();
                    break;
            }
            return 0;
        }

        private void moveToBackgroundAction()
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mRepeatManager.background();
                }
            });
        }

        private void startPreview(final SurfaceView surfaceView)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mRepeatManager.preview(surfaceView);
                }
            });
        }

        private void updatePreview(SurfaceView surfaceView)
        {
            // Runs at once on the calling thread, unlike the posted actions.
            mRepeatManager.update(surfaceView);
        }

        private void startAction(final Parameters parameters, final SurfaceView surfaceView)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    int ret = mRepeatManager.start(parameters, surfaceView);

                    // Success clears pending and sets state 2; any other result sets 8 and queues
                    // a stop 10 ms later with reason 4, which reaches the stop listener.
                    if (ret == 0)
                    {
                        mPending.set(false);
                        setState(2);
                    }
                    else
                    {
                        setState(8);
                        stopAction(10, 4);
                    }
                }
            });
        }

        private void stopAction()
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mPending.set(true);
                    setState(8);
                    // If this stop fails, the whole instance is released, but only while this
                    // thread is still the current one, so a thread that release has already
                    // cleared or replaced does not release a second time.
                    int ret = mRepeatManager.stop(1);

                    if (ret != 0)
                    {
                        Logger.e("RepeaterImpl: stop failed");
                        Logger.e("RepeaterImpl: released, please recreate by initPlayer");
                        if (mRepeaterHandlerThread == RepeaterHandlerThread.this)
                        {
                            RepeaterImpl.this.release();
                        }
                    }

                    mPending.set(false);
                }
            });
        }

        private void stopAction(final int delay, final int reason)
        {
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mPending.set(true);
                    setState(8);
                    Logger.e( " mRepeatManager.stop(reason)");
                    // The result is not checked here, unlike in the immediate stop.
                    mRepeatManager.stop(reason);
                    mPending.set(false);
                }
            }, delay);
        }

        private void release()
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The manager is released first, and its final stop closes the native links
                    // while the native session still exists; NativeMethods.release comes after.
                    if (mRepeatManager != null)
                    {
                        mRepeatManager.releaseRepeater();
                        mRepeatManager = null;
                    }

                    NativeMethods.release();
                    setState(0);
                    Logger.d("Publisher: released");
                }
            });
        }

        private void bind(final Network network, final boolean isWiFi)
        {
            // Runs 10 ms after posting; a bindSocket failure is only printed and leaves the flag
            // false, so start keeps returning 4.
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {

                    try
                    {
                        if (isWiFi)
                        {
                            Logger.d("Wifi Binding socket");
                            network.bindSocket(mWifiSocket);
                            isWifiSocketBinded = true;
                            if(requested)
                            {
                                requested = false;
                                // Wi-Fi is now bound, so this preview call posts action 5 instead
                                // of being refused.
                                preview(surfaceView,mOnRepeaterStateChangedListener);
                            }
                        }
                        else
                        {
                            Logger.d("Binding cell socket");
                            network.bindSocket(mCellSocket);
                            isCellSocketBinded = true;
                            // Replaces whatever state was set; for example 1 after init becomes 64
                            // once the cellular socket binds.
                            setState(64);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, 10);
        }
    }

    public void moveToBackground()
    {
        // The background request is posted, so it runs after any actions already queued.
        if (mRepeaterHandlerThread != null)
        {
            mRepeaterHandlerThread.doAction(7);
        }
    }
}
