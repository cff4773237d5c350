package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.util.SparseIntArray;

import com.torterex.common.GPHttpUtil;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.status.ICameraStatusCommand;
import com.torterex.wsdk.domain.camera.status.StatusUpdaterBase;
import com.torterex.wsdk.domain.camera.status.SupportedStatusProvider;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Updater via the open notification socket
 */
public class AsyncHttpStatusUpdater extends StatusUpdaterBase {
    /**
     * Log tag shared by this class and all of its nested task classes.
     */
    private static final String TAG = AsyncHttpStatusUpdater.class.getSimpleName();
    private final String mNetworkIdentifier;
    private final String mHostIpAddress;
    private final IHttpClient mHttpClient;

    // The single thread executor used for registration work
    final ExecutorService mRegistrationExecutor = Executors.newSingleThreadExecutor();

    // The single thread executor used for communication with this status updater
    final ExecutorService mStatusEventListenerExecutor = Executors.newSingleThreadExecutor();
    private final ICameraNetworkMonitor mCameraNetworkDetector;
    private final SparseIntArray mSupportedStatuses;

    /**
     * Set only by registerStatus. It stays null if the socket could not be opened, and setListener
     * then refuses to start listening.
     */
    private Socket mSocket;
    private EventsListener mListener;

    /**
     * Every executor task is built through this factory. The field is not final, so it can be
     * replaced after construction.
     */
    CallableTaskFactory mTaskFactory;

    /**
     * Constructor
     * 
     * @param appContext the application context
     * @param ssid the ssid
     * @param hostIpAddress the host IP address
     * @param cameraWifiDisconnectionListener a listener when the camera Wifi disconnects
     * @param cameraNetworkDetector the camera network detector
     * @param httpClient the http client
     * @param isConnected whether the camera is currently connected
     */
    public AsyncHttpStatusUpdater(Context appContext, String ssid, String hostIpAddress,
            IDisconnectionMonitor cameraWifiDisconnectionListener,
            ICameraNetworkMonitor cameraNetworkDetector, IHttpClient httpClient, boolean isConnected) {
        super(appContext, cameraWifiDisconnectionListener, GpNetworkType.WIFI, ssid, isConnected);
        mNetworkIdentifier = ssid;
        mHostIpAddress = hostIpAddress;
        mHttpClient = httpClient;
        mCameraNetworkDetector = cameraNetworkDetector;
        mSupportedStatuses = SupportedStatusProvider.createGpControlHttpSupportedStatus();
        // Runs last in the constructor, so the factory exists before any register or unregister
        // call.
        inject();
    }

    /**
     * Provides late binding of properties where this is necessary to allow dependencies to be added
     */
    void inject() {
        mTaskFactory = new CallableTaskFactory();
    }

    /**
     * Blocks the caller until the socket open finishes or fails. A failure is only logged, and the
     * register task is still queued. The single-thread executor runs it after the open task.
     */
    @Override
    public void registerStatus(ICameraStatusCommand cameraStatusCommand) {
        // open the notification socket
        Future<Socket> socketFuture = mRegistrationExecutor.submit(mTaskFactory.getOpenSocketTask(mHostIpAddress));

        // wait -- should be quick
        try {
            // No time limit here. The wait lasts as long as the socket connect in OpenSocketTask
            // takes.
            mSocket = socketFuture.get();
            Log.d(TAG, "registerStatus socket obtained, socket=" + mSocket);
        } catch (Exception e) {
            Log.d(TAG, "problem getting socket during registration", e);
        }

        // make the call to register for notifications on the open socket
        mRegistrationExecutor.submit(mTaskFactory.getRegisterUpdaterTask(cameraStatusCommand, this));

        // TODO what about unsuccessful connection?
    }

    /**
     * Blocks until the camera answers the notifications-off request (status=0). It then queues the
     * socket close and the unregister on the same single-thread executor, so they run in that
     * order without being waited on. Notifications are turned off while the socket is still open.
     */
    @Override
    public void unregisterStatus(ICameraStatusCommand cameraStatusCommand, boolean immediateDisconnect) {
        Log.d(TAG, "unregisterStatus");
        // disable notifications

        Future<Integer> responseFuture = mRegistrationExecutor.submit(mTaskFactory.getStartNotifyingTask(mHttpClient,
                mHostIpAddress, 0));
        try {
            // A failed request gives 0 rather than an exception, because StartNotifyingTask
            // swallows errors.
            Integer response = responseFuture.get();
            if (GPHttpUtil.isSuccess(response)) {
                Log.d(TAG, "status events notification disabled");
            }
        } catch (Exception e) {
            Log.d(TAG, "problem getting responseFuture for notify off: ", e);
        }

        // close socket
        mRegistrationExecutor.submit(mTaskFactory.getCloseSocketTask(mSocket));

        // unregister
        mRegistrationExecutor.submit(mTaskFactory.getUnregisterUpdaterTask(cameraStatusCommand, this));

        // TODO unsuccessful stop/close? what should we do?
    }

    @Override
    public boolean supportsStatus(int statusId) {
        // -1 is the "missing" default. A status stored with the value -1 also reads as
        // unsupported.
        return (mSupportedStatuses.get(statusId, -1) != -1);
    }

    /**
     * @see com.torterex.wsdk.domain.camera.status.StatusUpdaterBase#getNetworkId()
     */
    @Override
    public String getNetworkId() {
        return mNetworkIdentifier;
    }

    /**
     * @see com.torterex.wsdk.domain.camera.status.StatusUpdaterBase#doStart()
     */
    @Override
    protected void doStart() {
        // nothing to do here ...
    }

    /**
     * @see com.torterex.wsdk.domain.camera.status.StatusUpdaterBase#doStop()
     */
    @Override
    protected void doStop() {
        // nothing to do here ...
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish");
        // Queued tasks, such as a pending close or unregister, are dropped without running.
        // Running tasks get an interrupt.
        mRegistrationExecutor.shutdownNow();
        mStatusEventListenerExecutor.shutdownNow();
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (Exception e) {
                Log.d(TAG, "problem closing socket during finish", e);
            }
        }
    }

    /**
     * Sets a listener for the status update events
     * 
     * @param listener the active status listener
     */
    public void setListener(EventsListener listener) {
        // listen on socket
        if (mSocket == null) {
            Log.w(TAG, "Can't listen for events before the notification socket is opened");
        } else {
            mListener = listener;
            // The reader runs on its own executor, so a long blocking read never holds up
            // registration work.
            mStatusEventListenerExecutor.submit(mTaskFactory.getStatusEventsListenerTask(mSocket, mListener));
            // Turns notifications on (status=1). It runs on the registration executor, so it
            // follows any registration work already queued.
            mRegistrationExecutor.submit(mTaskFactory.getStartNotifyingTask(mHttpClient, mHostIpAddress, 1));
        }
    }

    /**
     * A task that polls an open socket looking for status events and publishes them in the provided {@link EventsListener}.
     * 
     */
    static class StatusEventsListenerTask implements Callable<Void> {

        private final Socket mSocket;
        private final EventsListener mListener;

        /**
         * Constructor
         * 
         * @param socket the open socket
         * @param socketListener the socket listener
         */
        StatusEventsListenerTask(Socket socket, EventsListener socketListener) {
            mSocket = socket;
            mListener = socketListener;
        }

        /**
         * @see java.util.concurrent.Callable#call()
         */
        @Override
        public Void call() throws Exception {
            String response;
            int bytesRead;

            final int BUF_SIZE = 2048;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Keeps reading until the socket is closed locally, for example by CloseSocketTask.
            while (!mSocket.isClosed()) {
                InputStream is = mSocket.getInputStream();
                byte[] buf = new byte[BUF_SIZE];
                // Reads in 2048-byte chunks until nothing more is buffered. For example, 3000
                // bytes arriving together are read as 2048 + 952 and handed over as one response.
                // Bytes that arrive after a pause become a separate response.
                while ((bytesRead = is.read(buf)) != -1) {
                    baos.write(buf, 0, bytesRead);
                    if (is.available() <= 0) {
                        break;
                    }
                }
                if (bytesRead == -1 && baos.size() == 0) {
                    break;
                }
                // Decodes with the platform default charset.
                response = baos.toString();
                mListener.onReceive(getJsonPayload(response));
                // Reuses the buffer so the next response does not contain this one.
                baos.reset();
            }
            return null;
        }

        /**
         * Splits on any run of CR/LF characters and drops the first line. It joins the following
         * lines with no separator until it reaches a line that is a substring of "LENGTH:". For
         * example, "a\r\n{\"x\":\r\n1}\r\nLENGTH:\r\n9" gives "{\"x\":1}".
         */
        private String getJsonPayload(String response) {
            String[] result = response.split("[\\r\\n]+");
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < result.length; i++) {
                if ("LENGTH:".contains(result[i])) {
                    break;
                } else {
                    sb.append(result[i]);
                }
            }

            return sb.toString();
        }
    }

    /**
     * Start Task used to start or stop the asynchronous status events
     * 
     */
    static class StartNotifyingTask implements Callable<Integer> {
        private final IHttpClient mHttpClient;
        private final String mHostIpAddress;
        private final int mNotificationStatus;

        /**
         * Constructor
         * 
         * @param httpClient the http client
         * @param hostIpAddress the ip address of the host of the notification socket
         * @param notificationStatus the notification status to set
         */
        StartNotifyingTask(IHttpClient httpClient, String hostIpAddress, int notificationStatus) {
            mHttpClient = httpClient;
            mHostIpAddress = hostIpAddress;
            mNotificationStatus = notificationStatus;
        }

        /**
         * @see java.util.concurrent.Callable#call()
         */
        @Override
        public Integer call() throws Exception {
            String notificationStatusUrl = String.format(Locale.getDefault(),
                    "http://%s/gp/gpControl/notifications?status=%d", mHostIpAddress, mNotificationStatus);
            Pair<byte[], Integer> response;
            // Stays 0 when the request throws, so callers always get a number back.
            int rsp = 0;
            try {
                // The 5000 is the limit passed to the HTTP client for this single GET.
                response = mHttpClient.sendGETHttpResponse(notificationStatusUrl, 5000);
                rsp = response.second;
                Log.d(TAG, "rsp for " + notificationStatusUrl + ": " + rsp);
            } catch (Exception e) {
                Log.d(TAG, "exception sending notification: ", e);
            }
            return rsp;
        }

    }

    /**
     * Unregister Task wrapper used to unregister the status updater
     * 
     */
    static class UnregisterUpdaterTask implements Callable<Void> {
        private final ICameraStatusCommand mCameraStatusCommand;
        private final AsyncHttpStatusUpdater mAsyncHttpStatusUpdater;

        /**
         * Constructor
         * 
         * @param cameraStatusCommand the camera status command
         * @param asyncHttpStatusUpdater the async http status updater
         */
        UnregisterUpdaterTask(ICameraStatusCommand cameraStatusCommand,
                AsyncHttpStatusUpdater asyncHttpStatusUpdater) {
            mCameraStatusCommand = cameraStatusCommand;
            mAsyncHttpStatusUpdater = asyncHttpStatusUpdater;
        }

        @Override
        public Void call() throws Exception {
            mCameraStatusCommand.unregister(mAsyncHttpStatusUpdater);
            return null;
        }

    }

    /**
     * Register Task wrapper used to register the status updater
     * 
     */
    static class RegisterUpdaterTask implements Callable<Void> {
        private final ICameraStatusCommand mCameraStatusCommand;
        private final AsyncHttpStatusUpdater mAsyncHttpStatusUpdater;

        /**
         * Constructor
         * 
         * @param cameraStatusCommand the status command requesting registration
         * @param statusUpdater the status updater to register
         */
        RegisterUpdaterTask(ICameraStatusCommand cameraStatusCommand, AsyncHttpStatusUpdater statusUpdater) {
            mCameraStatusCommand = cameraStatusCommand;
            mAsyncHttpStatusUpdater = statusUpdater;
        }

        @Override
        public Void call() throws Exception {
            mCameraStatusCommand.register(mAsyncHttpStatusUpdater);
            return null;
        }

    }

    /**
     * Close Socket Task used to close a provided socket
     * 
     */
    static class CloseSocketTask implements Callable<Void> {
        private Socket mSocket;

        CloseSocketTask(Socket socketToClose) {
            mSocket = socketToClose;
        }

        @Override
        public Void call() throws Exception {
            Log.d(TAG, "closing socket=" + mSocket);
            // Null when the earlier socket open failed.
            if (mSocket != null) {
                mSocket.close();
            }
            return null;
        }

    }

    /**
     * An open socket task
     * 
     */
    static class OpenSocketTask implements Callable<Socket> {
        private final String mHostIpAddress;

        OpenSocketTask(String hostIpAddress) {
            mHostIpAddress = hostIpAddress;
        }

        @Override
        public Socket call() throws Exception {
            // The notification socket always uses this fixed port. The constructor connects
            // immediately and throws on failure, which registerStatus receives from get().
            final int NOTIFICATION_SOCKET_PORT = 8081;
            Socket s = new Socket(mHostIpAddress, NOTIFICATION_SOCKET_PORT);
            Log.d(TAG, "socket created, s=" + s);
            return s;
        }

    }

    /**
     * Callable Task factory
     * 
     */
    static class CallableTaskFactory {

        /**
         * Retrieves a callable open socket task
         * 
         * @param hostIpAddress the host IP address
         * @return the callable open socket task
         */
        Callable<Socket> getOpenSocketTask(String hostIpAddress) {
            return new OpenSocketTask(hostIpAddress);
        }

        /**
         * Retrieves a callable close socket task
         * 
         * @param s the socket
         * @return the callable close socket task
         */
        Callable<Void> getCloseSocketTask(Socket s) {
            return new CloseSocketTask(s);
        }

        /**
         * Retrieves a callable register updater task
         * 
         * @param cameraStatusCommand the status command
         * @param statusUpdater the status updater
         * @return the callable register updater task
         */
        Callable<Void> getRegisterUpdaterTask(ICameraStatusCommand cameraStatusCommand,
                AsyncHttpStatusUpdater statusUpdater) {
            return new RegisterUpdaterTask(cameraStatusCommand, statusUpdater);
        }

        Callable<Integer> getStartNotifyingTask(IHttpClient httpClient, String hostIpAddress, int notificationStatus) {
            return new StartNotifyingTask(httpClient, hostIpAddress, notificationStatus);
        }

        Callable<Void> getUnregisterUpdaterTask(ICameraStatusCommand cameraStatusCommand,
                AsyncHttpStatusUpdater asyncHttpStatusUpdater) {
            return new UnregisterUpdaterTask(cameraStatusCommand, asyncHttpStatusUpdater);
        }

        Callable<Void> getStatusEventsListenerTask(Socket socket, EventsListener socketListener) {
            return new StatusEventsListenerTask(socket, socketListener);
        }
    }

    /**
     * An interface to broadcast the status events from this status updater
     * 
     */
    public interface EventsListener {

        /**
         * Broadcasts the received json payload
         * 
         * @param jsonPayload the json payload
         */
        void onReceive(String jsonPayload);

    }
}
