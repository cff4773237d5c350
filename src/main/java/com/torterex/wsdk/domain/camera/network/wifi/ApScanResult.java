/*
 * Represents one Wi-Fi access point found by a scan and drives the connection to the camera behind
 * it: join the network, work out which HTTP protocol the camera speaks, then run the optional PIN
 * pairing step. connect either goes straight on when already on the target network, or asks the
 * system to join and waits on a latch. A broadcast receiver, running on a private HandlerThread,
 * counts that latch down once the supplicant completes on this SSID or reports an authentication
 * error. onConnection hands off to HttpProtocolDecipher, which returns a gpControl or legacy
 * command sender in a ConnectionResult. The pairing attempt counter and last supplicant state live
 * on the instance and carry over between connect calls.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPCommon;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.SingleConnectionHttpClient;
import com.torterex.wsdk.domain.camera.WifiDisconnectionListener;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.discover.contract.IWifiPairingHelper;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.camera.network.wifipair.WifiPairingHelper;
import com.torterex.wsdk.domain.camera.operation.ReplayCommand;
import com.torterex.wsdk.domain.camera.operation.control.CameraPowerCommand;
import com.torterex.wsdk.domain.camera.operation.setup.PairingCompleteCommand;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;
import com.torterex.wsdk.domain.camera.status.IStatusUpdaterFactory;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Immutable scan data plus the helpers built from it; only mReceiver, mPairingAttempt and
 * mLastSupplicateState change after construction.
 */
public class ApScanResult implements IConnectable {

    public static final String TAG = ApScanResult.class.getSimpleName();

    private final Context mContext;
    private final String mSsid;

    /**
     * A cached signal level (as retrieved from {@link WifiManager#calculateSignalLevel}).
     */
    private final int mSignalLevel;

    /**
     * The cached rssi value (from a scan).
     */
    private final int mRssi;
    private final String mIpAddress;
    private final String mMacAddress;
    private final boolean mConnectOnCurrentNetwork;

    private final CameraWifiManager mWifiManager;
    private final HttpProtocolDecipher mHttpProtocolDecipher;

    private final WifiPairingHelper mWifiPairingHelper;

    /**
     * Attempt number passed to onWifiPairingNeeded; getAndIncrement hands out 1, 2, 3… on
     * successive pairing prompts, and a successful pairing resets it to 1.
     */
    private AtomicInteger mPairingAttempt = new AtomicInteger(1);
    private final IDisconnectionMonitor mDisconnectionMonitor;
    /**
     * The receiver registered by the current connect call, or null when none is registered;
     * cancelConnection clears it.
     */
    private ConnectionMonitor mReceiver;
    private final ICameraNetworkMonitor mCameraNetworkDetector;
    /**
     * Shared across receiver callbacks and across connect calls, so an auth error is only reported
     * when the supplicant state actually moves.
     */
    private SupplicantState mLastSupplicateState = SupplicantState.UNINITIALIZED;

    private ApScanResult(Builder builder) {
        mContext = builder.context;
        mSsid = builder.ssid;
        mIpAddress = builder.ipAddress;
        mRssi = builder.rssi;
        // Buckets the scan RSSI into 4 levels, 0 to 3; with the platform's fixed range, an RSSI of
        // -50 lands in the top level, 3.
        mSignalLevel = WifiManager.calculateSignalLevel(builder.rssi, 4);
        mConnectOnCurrentNetwork = builder.connectOnCurrentNetwork;

        mWifiManager = new CameraWifiManager(mContext);
        mHttpProtocolDecipher = new HttpProtocolDecipher(mSsid);
        mWifiPairingHelper = new WifiPairingHelper(mContext);

        mMacAddress = builder.macAddress;

        // The connection check is only used by the default disconnection monitor below; a monitor
        // supplied through the Builder replaces it.
        IWifiConnectionCheck connectionCheck = new DefaultWifiConnectionCheck(builder.context, builder.ipAddress);
        mDisconnectionMonitor = (builder.disconnectionMonitor != null)
                ? builder.disconnectionMonitor
                : new WifiDisconnectionListener(builder.context, builder.ssid, connectionCheck);
        // The Builder defaults this field to EMPTY, so unless a caller sets a different detector a
        // CameraNetworkMonitorImpl is created here.
        mCameraNetworkDetector = ICameraNetworkMonitor.EMPTY.equals(builder.cameraNetworkDetector)
                ? new CameraNetworkMonitorImpl(mContext)
                : builder.cameraNetworkDetector;

    }

    @Override
    public GpNetworkType getNetworkType() {
        return GpNetworkType.WIFI;
    }

    @Override
    public ConnectionResult connect(IConnectionListener connectionListener) throws InterruptedException {
        ConnectionResult mySender = ConnectionResult.EMPTY;
        // When the caller says the current network is the camera's, or the phone is already on
        // this SSID, joining is skipped and onConnection runs on the calling thread with no
        // receiver to unregister.
        if (mConnectOnCurrentNetwork || TextUtils.equals(mSsid, mWifiManager.getCurrentSsid())) {
            Log.d(TAG, "already connected from scan receiver, skipping to on connect");
            connectionListener.onConnectionStatusChanged(1);
            mySender = onConnection(connectionListener, null);
        } else {
            // Wi-Fi must be on before connectToNetwork can succeed.
            mWifiManager.setWifiEnabled(true);

            // Broadcasts are delivered on this thread, so onConnection (HTTP calls and any pairing
            // wait) runs there while the calling thread blocks on the latch.
            HandlerThread handlerThread = new HandlerThread("gp_connector");
            handlerThread.start();

            try {
                // Drops a receiver left from an earlier call so two monitors never report into
                // different latches.
                onCancel(mReceiver);

                CountDownLatch latch = new CountDownLatch(1);
                MySenderCreatedListener onCreatedListener = new MySenderCreatedListener(latch);

                mReceiver = new ConnectionMonitor(connectionListener, onCreatedListener);
                IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                // Registered before the connection request so a COMPLETED or auth-error broadcast
                // that arrives quickly is not missed.
                mContext.registerReceiver(mReceiver, filter, null, new Handler(handlerThread.getLooper()));

                // won't return false if the password is invalid
                boolean requestingConnection = mWifiManager.connectToNetwork(mSsid);
                // A false request with an unknown network means no saved credentials, giving
                // status 4 and an error result with code 4; otherwise status 3 is reported and the
                // EMPTY result is returned.
                if (!requestingConnection) {
                    // if the network isn't configured, we have no credentials for it, so ask for a password
                    if (!mWifiManager.doesNetworkExist(mSsid)) {
                        connectionListener.onConnectionStatusChanged(4);
                        // Returning here still runs the finally block, so the receiver is
                        // unregistered and the handler thread quits.
                        return ConnectionResult.createErrorResult(4,
                                "Missing password for WiFi network: " + mSsid + ", set with GpConnector#setWifiPassword");
                    }

                    Log.d(TAG, "failed to request connection to: " + mSsid);
                    connectionListener.onConnectionStatusChanged(3);
                } else {
                    connectionListener.onConnectionStatusChanged(1);

                    // the receiver counts the latch down once a sender (or an auth error) is available
                    if (latch.await(45, TimeUnit.SECONDS)) {
                        mySender = onCreatedListener.getSender();
                    } else {
                        Log.d(TAG, "failed to request connection to: " + mSsid);
                        connectionListener.onConnectionStatusChanged(5);
                    }
                }
            } finally {
                // Runs on every exit, including the early return and an InterruptedException from
                // await, so no receiver or thread outlives the call.
                cancelConnection();
                handlerThread.quit();
            }
        }

        return mySender;
    }

    /**
     * May be called when no receiver is registered; onCancel ignores null.
     */
    public void cancelConnection() {
        onCancel(mReceiver);
        mReceiver = null;
    }

    @Override
    public String toString() {
        return mSsid + " - " + mMacAddress;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public int getRssi() {
        return mRssi;
    }

    /**
     * The cached signal level at the time this object was discovered.
     */
    public int getSignalLevel() {
        return mSignalLevel;
    }

    /**
     * Unregisters the given receiver, if any.
     */
    private void onCancel(BroadcastReceiver stickyReceiver) {
        if (stickyReceiver != null) {

            Log.d(TAG, "APScanResult#onCancel - unregister receiver");

            // Goes through GPCommon.safeUnregisterReceiver, since the same receiver may already
            // have been unregistered by onConnection.
            GPCommon.safeUnregisterReceiver(mContext, stickyReceiver);
        }
    }

    /**
     * Handles a connection following initial connect response success
     **/
    private ConnectionResult onConnection(IConnectionListener connectionListener, BroadcastReceiver broadcastReceiver) {
        // Stops further broadcasts once the network is up, so the connection is not handled twice;
        // connect unregisters it again later through cancelConnection.
        if (broadcastReceiver != null) {
            GPCommon.safeUnregisterReceiver(mContext, broadcastReceiver);
        }

        ConnectionResult connectionResult;
        try {
            connectionResult = mHttpProtocolDecipher.createHttpCommandSender(mContext,
                    mDisconnectionMonitor,
                    mCameraNetworkDetector,
                    mIpAddress,
                    mMacAddress);
            // A failed detection result is returned as is, without power-on or pairing.
            if (!connectionResult.isSuccess()) {
                return connectionResult;
            }
        } catch (CameraUnresponsiveException e) {
            // An unresponsive camera, where the backpack query returned null, becomes an error
            // result with code 5 instead of propagating.
            connectionResult = ConnectionResult.createErrorResult(5, e.getMessage());
            return connectionResult;
        }

        ICameraCommandSender myHttpCommandSender = connectionResult.getCommandSenders().get(GpNetworkType.WIFI);
        // Legacy cameras get a power-on command and skip pairing entirely; every other sender goes
        // through the pairing check.
        if (myHttpCommandSender instanceof LegacyCameraCommandSender) {
            myHttpCommandSender.process(new CameraPowerCommand(true));
        } else {
            try {
                Log.d(TAG, "connected to gpControl camera, checking for pairing mode...");

                PairingResponse pairingResponse = waitForPairing(connectionListener);
                if (pairingResponse.success) {
                    // Success resets the attempt counter and reports status 2; a failure leaves it
                    // incremented so the next prompt shows a higher attempt number.
                    mPairingAttempt.set(1);
                    connectionListener.onConnectionStatusChanged(2);
                } else {
                    // Pairing error 1 maps to result code 7, errors 2 and 3 map to code 6, and any
                    // other value, including 0, gives code 0 with an empty message.
                    switch (pairingResponse.error) {
                        case 1:
                            connectionResult = ConnectionResult.createErrorResult(7, "The PIN entered was incorrect");
                            break;
                        case 3:
                            connectionResult = ConnectionResult.createErrorResult(6, "Timeout while trying to establish secure connection");
                            break;
                        case 2:
                            connectionResult = ConnectionResult.createErrorResult(6, "Unable to establish a secure connection to camera");
                            break;
                        default:
                            connectionResult = ConnectionResult.createErrorResult(0, "");
                            break;
                    }
                }
            } catch (InterruptedException e) {
                // Interruption while waiting and no client reply within the pairing timeout both
                // give error code 5.
                connectionResult = ConnectionResult.createErrorResult(5, "Timeout while checking if camera is in pairing mode: " + e.getMessage());
            } catch (NoResponseFromClientException e) {
                connectionResult = ConnectionResult.createErrorResult(5, e.getMessage());
            } finally {
                // Runs after success, failure or exception, so the camera is told pairing has
                // finished whenever it supports the command; the command is wrapped in a
                // ReplayCommand with 3.
                if (myHttpCommandSender.isCommandSupported("GPCAMERA_WIRELESS_PAIRING_COMPLETE")) {
                    myHttpCommandSender.process(new ReplayCommand<>(new PairingCompleteCommand(true, Build.MODEL), 3));
                }
            }
        }

        return connectionResult;
    }

    private PairingResponse waitForPairing(IConnectionListener client) throws InterruptedException, NoResponseFromClientException {
        PairingResponse pairingResponse;

        // The first pair call, with "0", is only used to learn whether the camera is in pairing
        // mode.
        WifiPairingHelper.WifiPairingResult pairResult = mWifiPairingHelper.pair("0", mMacAddress, mIpAddress);
        Log.d(TAG, "got pair result: " + pairResult.message + ", http status code: " + pairResult.httpStatus);

        if (pairResult.isInPairingMode()) {
            Log.d(TAG, "camera in pairing mode, wait for pair");

            CountDownLatch waitForPair = new CountDownLatch(1);

            PairingHelper pairingHelper = new PairingHelper(mWifiPairingHelper, mIpAddress, mMacAddress, waitForPair);
            // The listener gets the helper and the current attempt number; it must answer through
            // the helper, which holds the latch waited on below.
            client.onWifiPairingNeeded(pairingHelper, mPairingAttempt.getAndIncrement());

            // Waits up to 10800000 ms, which is three hours; on timeout
            // NoResponseFromClientException is thrown and onConnection turns it into code 5.
            boolean waitResponse = waitForPair.await(10800000L, TimeUnit.MILLISECONDS);
            if (!waitResponse) {
                Log.d(TAG, "pairing: no response from client");

                throw new NoResponseFromClientException();
            }

            // Success and error are read from the helper after the latch opens; they are volatile
            // because the client writes them from another thread.
            pairingResponse = new PairingResponse(pairingHelper.isSuccess(), pairingHelper.getError());
        } else {
            Log.d(TAG, "not in pairing mode");
            // A camera not in pairing mode counts as paired, with error 0.
            pairingResponse = new PairingResponse(true, 0);
        }

        return pairingResponse;
    }

    public static class CameraUnresponsiveException extends Exception {

        public CameraUnresponsiveException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * A facade to make differentiating between camera types transparent to even ApScanResult
     */
    static class HttpProtocolDecipher {

        private final String mSsid;

        public HttpProtocolDecipher(String ssid) {
            mSsid = ssid;
        }

        /**
         * Uses the shared SingleConnectionHttpClient.Instance; the overload below accepts any
         * IHttpClient.
         */
        public ConnectionResult createHttpCommandSender(final Context context, final IDisconnectionMonitor disconnectionMonitor, final ICameraNetworkMonitor cameraNetworkDetector, String ipAddress, String macAddress) throws CameraUnresponsiveException {
            return createHttpCommandSender(context, disconnectionMonitor, cameraNetworkDetector, ipAddress, macAddress, SingleConnectionHttpClient.Instance);
        }

        public ConnectionResult createHttpCommandSender(final Context context, final IDisconnectionMonitor disconnectionMonitor, final ICameraNetworkMonitor cameraNetworkDetector, String ipAddress, String macAddress, IHttpClient httpClient) throws CameraUnresponsiveException {
            final GpControlHttpCommandSender gpControlCommandSender = new GpControlHttpCommandSender(context, ipAddress, macAddress, httpClient);

            Log.d(TAG, "createHttpCommandSender: sending power on WOL");

            // Sends a wake command before any query so a sleeping camera can answer the backpack
            // request.
            gpControlCommandSender.process(new CameraPowerCommand(true));

            // The legacy sender, on port 80, is built up front because it is both the tool for
            // reading the backpack info and the fallback result.
            final LegacyCameraCommandSender legacySender = new LegacyCameraCommandSender(context, ipAddress, 80,
                    httpClient);

            // resend the wake-up command if the backpack check times out
            DefaultWifiConnectionCheck.ITimeoutHandler backPackTimeoutHandler = (DefaultWifiConnectionCheck.ITimeoutHandler) () -> gpControlCommandSender.process(new CameraPowerCommand(true));

            DefaultWifiConnectionCheck wifiConnectionCheck = new DefaultWifiConnectionCheck(context, ipAddress);
            BackPack bacpacCV = wifiConnectionCheck.tryGetBackPackInfo(legacySender, backPackTimeoutHandler);
            if (bacpacCV == null) {
                Log.d(TAG, "connected to Unknown: bacpac cv was null");
                throw new CameraUnresponsiveException("Camera unresponsive, couldn't determine camera model: bacpac/cv was null");
            } else if (bacpacCV.getModel() >= 10) {

                Log.d(TAG, "connected to GpControl");
                return createSuccessGpControlResult(context, disconnectionMonitor, cameraNetworkDetector, gpControlCommandSender, ipAddress);
            } else {
                // Model 0 is ambiguous, so a settings fetch decides: a 200 response means
                // gpControl, while any other code or an IOException falls through to the legacy
                // result.
                if (bacpacCV.getModel() == 0) {
                    // a model of 0 may still be a gpControl camera; confirm by fetching its settings
                    try {
                        HttpResponse<byte[]> confirmNotGpControl = gpControlCommandSender.fetchSettings();

                        Log.d(TAG, "gpControl response: " + confirmNotGpControl.getResponseCode());

                        if (confirmNotGpControl.getResponseCode() == 200) {
                            return createSuccessGpControlResult(context, disconnectionMonitor, cameraNetworkDetector, gpControlCommandSender, ipAddress);
                        }
                    } catch (IOException e) {
                    }
                }

                // Reached for models 1 to 9, and for model 0 when the settings fetch did not
                // return 200.
                Log.d(TAG, "connected to Legacy, model: " + bacpacCV.getModel());

                // fall back to legacy
                IStatusUpdaterFactory legacyStatusUpdaterFactory = (IStatusUpdaterFactory) cameraDefinition -> new LegacyHttpStatusUpdater(context, mSsid, disconnectionMonitor, legacySender, true);

                return new ConnectionResult.Builder().setSuccess().add(GpNetworkType.WIFI, legacySender, legacyStatusUpdaterFactory).build();
            }
        }

        /**
         * Success result pairing the gpControl sender with a Wi-Fi status updater factory, both
         * under the WIFI network type.
         */
        private ConnectionResult createSuccessGpControlResult(final Context context, final IDisconnectionMonitor disconnectionMonitor, final ICameraNetworkMonitor cameraNetworkDetector, GpControlHttpCommandSender gpControlCommandSender, String ipAddress) {
            WifiStatusUpdaterFactory wifiStatusUpdaterFactory = new WifiStatusUpdaterFactory(context, mSsid, ipAddress, disconnectionMonitor, cameraNetworkDetector, true);
            return new ConnectionResult.Builder().setSuccess().add(GpNetworkType.WIFI, gpControlCommandSender, wifiStatusUpdaterFactory).build();
        }
    }

    public static class Builder {

        private final Context context;
        /**
         * Defaults to GPCommon.CAMERA_HOST; setIpAddress ignores null so this default is kept.
         */
        private String ipAddress = GPCommon.CAMERA_HOST;
        private String ssid = "";
        //TODO: make @NonNull
        private String macAddress = "";
        private int rssi;
        private boolean connectOnCurrentNetwork = false;
        /**
         * Left null unless set; the constructor then builds a WifiDisconnectionListener for this
         * SSID.
         */
        private IDisconnectionMonitor disconnectionMonitor;
        /**
         * EMPTY here makes the ApScanResult constructor create its own CameraNetworkMonitorImpl.
         */
        private ICameraNetworkMonitor cameraNetworkDetector = ICameraNetworkMonitor.EMPTY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIpAddress(String ipAddress) {
            if (ipAddress != null) {
                this.ipAddress = ipAddress;
            }
            return this;
        }

        public Builder setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder setRssi(int rssi) {
            this.rssi = rssi;
            return this;
        }

        public Builder setDisconnectionMonitor(IDisconnectionMonitor disconnectionMonitor) {
            this.disconnectionMonitor = disconnectionMonitor;
            return this;
        }

        public Builder setCameraNetworkDetector(ICameraNetworkMonitor cameraNetworkDetector) {
            this.cameraNetworkDetector = cameraNetworkDetector;
            return this;
        }

        public Builder setMacAddress(String macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        public Builder setConnectOnCurrentNetwork(boolean connectOnCurrentNetwork) {
            this.connectOnCurrentNetwork = connectOnCurrentNetwork;
            return this;
        }

        public ApScanResult build() {
            return new ApScanResult(this);
        }
    }

    /**
     * Thrown by waitForPairing when the listener does not answer through the PairingHelper before
     * the wait expires.
     */
    static class NoResponseFromClientException extends Exception {
        public NoResponseFromClientException() {
            super("Client must provide response within 10800000 millis. Check IConnectionListener#onWifiPairingNeeded");
        }
    }

    /**
     * The outcome of the pairing step
     */
    static class PairingResponse {
        /**
         * The error value is only read when success is false; onConnection maps it to a result
         * code.
         */
        final boolean success;
        final int error;

        public PairingResponse(boolean success, int error) {
            this.success = success;
            this.error = error;
        }
    }

    /**
     * Implementation of {@link IWifiPairingHelper} to allow tracking errors and success when client calls
     */
    static class PairingHelper implements IWifiPairingHelper {

        private final WifiPairingHelper mPairingHelper;
        private final String mIpAddress;
        private final String mMacAddress;
        private final CountDownLatch mLatch;

        /**
         * Volatile because the client's thread sets these while the connecting thread reads them
         * after the latch opens.
         */
        private volatile boolean mSuccess;
        private volatile int mError;

        public PairingHelper(WifiPairingHelper pairingHelper, String ipAddress, String macAddress, CountDownLatch latch) {
            mPairingHelper = pairingHelper;
            mIpAddress = ipAddress;
            mMacAddress = macAddress;
            mLatch = latch;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        public int getError() {
            return mError;
        }

    }

    interface SenderCreatedListener {
        void onSenderCreated(ConnectionResult connectionResult);
    }

    static class MySenderCreatedListener implements SenderCreatedListener {
        /**
         * Starts as EMPTY, so getSender returns EMPTY if no result was ever delivered; a second
         * delivery overwrites the first.
         */
        private ConnectionResult mSender = ConnectionResult.EMPTY;
        private final CountDownLatch mLatch;

        public MySenderCreatedListener(CountDownLatch latch) {
            mLatch = latch;
        }

        @Override
        public void onSenderCreated(ConnectionResult connectionResult) {
            mSender = connectionResult;
            // Counting down releases the await in connect; later countDown calls have no further
            // effect on the latch.
            mLatch.countDown();
        }

        public ConnectionResult getSender() {
            return mSender;
        }
    }

    private class ConnectionMonitor extends BroadcastReceiver {

        final SenderCreatedListener mSenderCreatedListener;
        final IConnectionListener mConnectionListener;

        public ConnectionMonitor(IConnectionListener connectionListener, SenderCreatedListener senderCreatedListener) {
            mSenderCreatedListener = senderCreatedListener;
            mConnectionListener = connectionListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a COMPLETED supplicant state whose current SSID equals the target triggers
            // onConnection; states for other networks are ignored.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                if (wifiInfo != null) {
                    Log.v(TAG, "supplicate state: " + wifiInfo.getSupplicantState() + ", ssid: " + wifiInfo.getSSID());
                    if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        Log.d(TAG, "connected to: " + mWifiManager.getCurrentSsid() + ", " + wifiInfo.getSSID());
                        // The SSID is compared using CameraWifiManager's current SSID rather than
                        // the string from the broadcast WifiInfo.
                        String currentSsid = mWifiManager.getCurrentSsid();
                        if (TextUtils.equals(mSsid, currentSsid)) {
                            // Passing this lets onConnection unregister the receiver before its
                            // HTTP work starts.
                            ConnectionResult connectionResult = onConnection(mConnectionListener, this);
                            mSenderCreatedListener.onSenderCreated(connectionResult);
                        }
                    }
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Defaults to -1 when the extra is absent, which never equals
                // ERROR_AUTHENTICATING.
                int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                SupplicantState newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                Log.v(TAG, "new supplicate state: " + newState);

                // only treat an auth error as a failure when the supplicant state has actually changed
                if (mLastSupplicateState != newState && supplicantError == WifiManager.ERROR_AUTHENTICATING) {
                    Log.d(TAG, "new supplicate state: received auth error broadcast");
                    mConnectionListener.onConnectionStatusChanged(4);
                    // Delivering an error result releases the waiting connect call at once instead
                    // of letting it run to the 45 second timeout.
                    mSenderCreatedListener.onSenderCreated(
                            ConnectionResult.createErrorResult(4,
                                    "Received an Auth error trying to connect with the saved password for " + mSsid + ", provide the correct password with GpCameraConnector#setWifiPassword"));
                } else if (mLastSupplicateState == newState) {
                    Log.v(TAG, "don't check error, state hasn't really changed");
                }
                // Updated after every supplicant broadcast, whether or not an error was reported.
                mLastSupplicateState = newState;
            }
        }
    }
}
