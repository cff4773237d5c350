/*
 * Connects to a camera over Bluetooth Low Energy, keeps the link alive and reports connection
 * state to listeners. connect and reconnect both run tryConnect. tryConnect enables Bluetooth,
 * scans when only a filter was given, and pairs. It then repeats connectOnce (GATT connect, check
 * the CP and CM services, enable notifications, send a test command) within retry and
 * Bluetooth-restart limits, and sends pairing complete when required. init runs once, on the first
 * attempt: it starts a handler thread, registers a state-change receiver and starts the
 * disconnection monitor; finish undoes this once and blocks later connects and requests.
 * Disconnect broadcasts reach onDisconnected, which either schedules a reconnect on the handler
 * thread or reports the disconnect. mLastNotificationType stops the same kind of notification from
 * being sent twice in a row.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.torterex.common.GpRetryCounter;
import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.connect.ConnectionSetupLog;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;
import com.torterex.wsdk.domain.camera.discover.GpConnectionStateEnum;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.setting.GetWifiConfigCommand;
import com.torterex.wsdk.domain.camera.operation.setting.model.WifiConfig;
import com.torterex.wsdk.domain.camera.operation.setup.CameraInfoCommand;
import com.torterex.wsdk.domain.camera.operation.setup.PairingCompleteCommand;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.status.GoProInternalActions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(19)
public class Wireless20Device {

    private final static String TAG = Wireless20Device.class.getSimpleName();

    /**
     * Single-byte payload that testConnection packs into a BlePacket and writes to the CP Command
     * characteristic; a reply on CommandResponse is the proof that the link works end to end.
     */
    private static final byte[] TEST_CONNECTION_COMMAND_GET_SETTINGS_JSON_VERSION = new byte[]{58};

    /**
     * Inert shared instance. It starts with mIsFinished true, so tryConnect returns error 21,
     * executeRequestAndWait returns -903, disconnect does nothing, and finish does nothing because
     * its compareAndSet from false fails.
     */
    public static final Wireless20Device EMPTY = new Wireless20Device();

    /**
     * Created by init and null until the first connect attempt; the notify methods and
     * onDisconnected post to it, so they depend on init having run.
     */
    private Handler mExecutionHandler;
    /**
     * One thread, so listener callbacks and the reconnect after a dropped link run one at a time,
     * in posting order.
     */
    private HandlerThread mExecutionThread;

    /**
     * Copy-on-write, so the notification loops on the handler thread can iterate while other
     * threads add or remove listeners.
     */
    private final List<IWireless20DeviceConnectionListener> mConnectionListeners;
    /**
     * Registered in init and unregistered in finish; it turns device state broadcasts into
     * onDisconnected calls.
     */
    private final BleDeviceConnectionListener mBleDeviceConnectionListener;
    private final LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Started in init and stopped in finish; when the constructor receives null, a
     * Wireless20DeviceConnectionListener bound to this device is used instead.
     */
    private final IDisconnectionMonitor mDisconnectionMonitor;

    /**
     * Kind of the last listener notification: -1 none yet, 0 disconnected, 1 disconnected and
     * retrying, 2 connected. Each notify method swaps in its own value with getAndSet and posts to
     * listeners only when the old value differed, so a second event of the same kind is not
     * reported again.
     */
    private final AtomicInteger mLastNotificationType;

    /**
     * When true and connect runs in pairing mode, connect reads the camera's Wi-Fi config and
     * hardware info over BLE and adds that network to the phone.
     */
    private final boolean mSetupWifiConfig;
    private final Context mContext;

    /**
     * Written by checkServicesAndCharacteristics on each connect: true only when the AP service
     * and its SSID, Password and Switch characteristics all exist.
     */
    private boolean mApServiceAvailable;

    /**
     * Store characteristics that should be enabled for notifications during connect operation
     */
    private final List<Pair<UUID, UUID>> mSupportedNotificationCharacteristics;

    /**
     * Null until the scan in findDeviceOnce succeeds when built from a filter. The receiver
     * matches broadcasts against it, and the log helpers read its name and address.
     */
    private BluetoothDevice mDevice;

    /**
     * Starts as BleDevice.EMPTY and is replaced once mDevice is known. Listener registration and
     * requests go to whichever instance is current when they are called.
     */
    private BleDevice mBleDevice;
    /**
     * Never null, because the constructor substitutes defaults; it supplies every timeout, retry
     * count and restart flag used in the connect flow.
     */
    private final BleConnectionSettings mConnectionSettings;
    /**
     * Set only by the filter constructor; findDeviceOnce passes it to the scanner.
     */
    private IBleDeviceFilter mIBleDeviceFilter;

    /**
     * Makes init do its setup only once.
     */
    private final AtomicBoolean mIsInitialized;
    /**
     * Set to true once by finish, or from the start for EMPTY. After that, connects fail,
     * disconnect and disconnect events are ignored, and requests are rejected.
     */
    private final AtomicBoolean mIsFinished;

    /**
     * Constructor for special EMPTY camera only
     * created internally by this class when invoking {@link #EMPTY}
     */
    private Wireless20Device() {
        // Context, broadcast manager, handler and receiver stay null here. Only init and finish
        // use the broadcast manager and thread, and neither does anything while mIsFinished is
        // true.
        mContext = null;
        mLocalBroadcastManager = null;
        mExecutionHandler = null;
        mBleDeviceConnectionListener = null;
        mConnectionListeners = new CopyOnWriteArrayList<>();
        mDisconnectionMonitor = IDisconnectionMonitor.EMPTY;
        mSetupWifiConfig = false;
        mLastNotificationType = new AtomicInteger(-1);
        mSupportedNotificationCharacteristics = createSupportedNotificationCharacteristics();
        mIsInitialized = new AtomicBoolean(false);
        mIsFinished = new AtomicBoolean(true);
        mExecutionThread = null;
        mApServiceAvailable = false;
        mConnectionSettings = BleConnectionSettings.Builder.createDefault().build();
        mBleDevice = BleDevice.EMPTY;
    }

    /**
     * Pairs of (service, characteristic) whose notifications enableCharacteristicNotifications
     * turns on, in this order: the three CP response characteristics, then the CM command
     * response. A pair missing on the device is skipped rather than treated as an error.
     */
    private List<Pair<UUID, UUID>> createSupportedNotificationCharacteristics() {

        ArrayList<Pair<UUID, UUID>> supportedNotificationCharacteristics = new ArrayList<>();
        supportedNotificationCharacteristics.add(new Pair<>(BleConstants.BleServices.GoProCP.getUuid(), BleConstants.GoProCpChars.CommandResponse.getUuid()));
        supportedNotificationCharacteristics.add(new Pair<>(BleConstants.BleServices.GoProCP.getUuid(), BleConstants.GoProCpChars.QueryResponse.getUuid()));
        supportedNotificationCharacteristics.add(new Pair<>(BleConstants.BleServices.GoProCP.getUuid(), BleConstants.GoProCpChars.SetSettingResponse.getUuid()));
        supportedNotificationCharacteristics.add(new Pair<>(BleConstants.BleServices.GoProCM.getUuid(), BleConstants.GoProCmChars.CommandResponse.getUuid()));
        return supportedNotificationCharacteristics;
    }


    /**
     * Constructor for a device that is discovered by scanning
     *
     * @param bleDeviceFilter filter used to discover the device
     */
    Wireless20Device(
            Context context,
            IBleDeviceFilter bleDeviceFilter,
            boolean setupWifiConfig,
            IDisconnectionMonitor disconnectionMonitor,
            BleConnectionSettings connectionSettings
    ) {
        // Delegates the shared setup, then stores the filter; mDevice stays null, so
        // findDeviceIfNeeded will scan on the first connect.
        this(context, setupWifiConfig, disconnectionMonitor,connectionSettings);
        mIBleDeviceFilter = bleDeviceFilter;
        mDevice = null;
    }

    /**
     * Constructor for an already known device
     *
     * @param bluetoothDevice      device
     */
    Wireless20Device(Context context,
                     BluetoothDevice bluetoothDevice,
                     boolean setupWifiConfig,
                     IDisconnectionMonitor disconnectionMonitor,
                     BleConnectionSettings connectionSettings
    ) {
        // The device is already known, so the BleDevice is built at once and findDeviceIfNeeded
        // will not scan.
        this(context, setupWifiConfig, disconnectionMonitor, connectionSettings);
        mIBleDeviceFilter = null;
        mDevice = bluetoothDevice;
        mBleDevice = new BleDevice(context, mDevice);
    }

    private Wireless20Device(Context context,
                             boolean setupWifiConfig,
                             IDisconnectionMonitor disconnectionMonitor,
                             BleConnectionSettings connectionSettings
    ) {
        // Must be assigned before createDefaultDisconnectionMonitor runs two lines below, because
        // that method passes mContext to the monitor it builds.
        this.mContext = context;
        this.mConnectionSettings = (connectionSettings==null)?
                BleConnectionSettings.Builder.createDefault().build():connectionSettings;
        this.mSetupWifiConfig = setupWifiConfig;
        // The default monitor is created while the fields after this line are still unset.
        this.mDisconnectionMonitor = (disconnectionMonitor == null) ? createDefaultDisconnectionMonitor() : disconnectionMonitor;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mBleDeviceConnectionListener = new BleDeviceConnectionListener();
        mConnectionListeners = new CopyOnWriteArrayList<IWireless20DeviceConnectionListener>();
        mLastNotificationType = new AtomicInteger(-1);
        mSupportedNotificationCharacteristics=createSupportedNotificationCharacteristics();
        mBleDevice = BleDevice.EMPTY;
        mIsInitialized = new AtomicBoolean(false);
        // A real device starts unfinished and uninitialized; its thread, receiver and monitor are
        // started by the first connect or reconnect.
        mIsFinished = new AtomicBoolean(false);
    }


    public void addConnectionListener(IWireless20DeviceConnectionListener connectionListener) {
        // The lock makes contains-then-add a single step, so two threads adding the same listener
        // still store it only once; removal relies on the copy-on-write list alone.
        synchronized (mConnectionListeners) {
            if (!mConnectionListeners.contains(connectionListener)) {
                mConnectionListeners.add(connectionListener);
            }
        }
    }

    public void removeConnectionListener(IWireless20DeviceConnectionListener connectionListener) {
        mConnectionListeners.remove(connectionListener);
    }

    public void addCharacteristicListener(IBleDeviceCharacteristicListener characteristicListener) {
        // Goes to the current mBleDevice, which may still be BleDevice.EMPTY for a filter-built
        // device that has not been found yet.
        mBleDevice.addCharacteristicListener(characteristicListener);
    }

    public void removeCharacteristicListener(IBleDeviceCharacteristicListener characteristicListener) {
        mBleDevice.removeCharacteristicListener(characteristicListener);
    }


    public boolean isConnected() {
        return mBleDevice.isConnected();
    }

    /**
     * The Wireless20Device has its own {@link IDisconnectionMonitor}
     *
     * @return the Disconnection Monitor
     */
    public IDisconnectionMonitor getDisconnectionMonitor() {
        return mDisconnectionMonitor;
    }


    /**
     * Returns null for a filter-built device until a scan has found it.
     */
    public String getBluetoothAddress() {
        return mDevice == null ? null : mDevice.getAddress();
    }

    public String getBluetoothName() {
        return mDevice == null ? null : mDevice.getName();
    }


    /**
     * Returns a ConnectionResult that carries a BleCommandSender and status updater factory for
     * this device on success. On every return path the IConnectionListener receives 20 on failure
     * or 2 on success, and the setup log is broadcast. Only in pairing mode with mSetupWifiConfig
     * does it also read the Wi-Fi config and camera info; if either comes back null, it
     * disconnects and fails.
     */
    public ConnectionResult connect(boolean isInPairingMode, final IConnectionListener connectionListener) throws InterruptedException {

        logConnectD("connect", "isInPairingMode=" + isInPairingMode + ", mSetupWifiConfig= " + mSetupWifiConfig);
        final ConnectionSetupLog.Builder connectionSetupLog = new ConnectionSetupLog.Builder().setStart("CONNECT");
        int result = 20;
        connectionSetupLog.addEvent("BLE_SET_CONNECTION_SETTINGS", true,  mConnectionSettings.Name);

        // Everything up to a tested link, plus pairing complete when required, happens in
        // tryConnect; connect only adds the Wi-Fi step and the reporting.
        BleConnectionStatus bleResult = tryConnect(isInPairingMode, connectionSetupLog);
        if (!bleResult.isSuccess()) {
            result = 20;
            connectionSetupLog.setEnd(GpConnectionStateEnum.toString(result));
            notifyConnectionState(connectionListener, result);
            sendConnectionSetupLog(connectionSetupLog.create());
            return new ConnectionResult.Builder()
                    .setError(result, bleResult.getErrorCodeString() + ": " + bleResult.getErrorCodeString() + bleResult.getDebugMessage()).build();
        }


        // Both take this device, so commands sent through them later run via executeRequestAndWait
        // and fail with -903 once finish has run.
        BleCommandSender bleCommandSender = new BleCommandSender(this);
        BleStatusUpdaterFactory bleStatusUpdaterFactory =
                new BleStatusUpdaterFactory(mContext, this, mDisconnectionMonitor,true);

        ConnectionResult.Builder connectionResultBuilder = new ConnectionResult.Builder()
                .add(GpNetworkType.BLE, bleCommandSender, bleStatusUpdaterFactory)
                .setSuccess();

        if (mSetupWifiConfig && isInPairingMode) {
            WifiConfig wifiConfig = getWifiConfig(bleCommandSender, connectionSetupLog);
            // The camera info is only checked for null here; its contents are not used by this
            // method.
            CameraHardwareInfo cameraInfo = getCameraInfo(bleCommandSender, connectionSetupLog);
            if (wifiConfig == null || cameraInfo == null) {
                result = 20;
                connectionSetupLog.setEnd(GpConnectionStateEnum.toString(result));
                // The BLE link is already up at this point, so it is closed before failure is
                // reported.
                mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
                notifyConnectionState(connectionListener, result);
                sendConnectionSetupLog(connectionSetupLog.create());
                return ConnectionResult.createErrorResult(result, "Error getting WIFI config and camera info");
            }
            // Adds the camera's network on the phone; only the BLE_SET_WIFI_CONFIG log event
            // records whether that worked.
            updateWifiCredentials(wifiConfig.Ssid, wifiConfig.Pwd, connectionSetupLog);
        }

        result = 2;
        connectionSetupLog.setEnd(GpConnectionStateEnum.toString(result));
        notifyConnectionState(connectionListener, result);
        // Set directly, without notifying IWireless20DeviceConnectionListeners, so a later
        // notifyDeviceConnected stays silent until a disconnect notification has changed the
        // value.
        mLastNotificationType.set(2);

        sendConnectionSetupLog(connectionSetupLog.create());
        return connectionResultBuilder.build();
    }

    /**
     * Runs tryConnect outside pairing mode, so pairing complete is sent only if a fresh pairing
     * happened. On success it calls onConnected, and it returns the raw BLE status. onDisconnected
     * passes false and does its own connected notification.
     */
    public BleConnectionStatus reconnect(boolean notifyConnected) throws InterruptedException {
        logConnectD("reconnect", "");

        ConnectionSetupLog.Builder connectionSetupLog = new ConnectionSetupLog.Builder().setStart("RECONNECT");
        connectionSetupLog.addEvent("BLE_SET_CONNECTION_SETTINGS", true, mConnectionSettings.Name);

        BleConnectionStatus bleResult = tryConnect(false, connectionSetupLog);
        if (bleResult.isSuccess()) {
            connectionSetupLog.setEnd(GpConnectionStateEnum.toString(2));
            onConnected(notifyConnected);
        } else {
            connectionSetupLog.setEnd(GpConnectionStateEnum.toString(20));
        }
        sendConnectionSetupLog(connectionSetupLog.create());
        return bleResult;
    }

    /**
     * Order matters: finished check, one-time init, Bluetooth enable, device scan, pairing, an
     * optional Bluetooth restart, the retried connect loop, then pairing complete. The first
     * failing step returns its own error code: 21 finished, -902 Bluetooth off, -900 not found,
     * -1102 pairing.
     */
    private BleConnectionStatus tryConnect(boolean isInPairingMode, ConnectionSetupLog.Builder connectionSetupLog) throws InterruptedException {
        BleConnectionStatus connectionResult = BleConnectionStatus.UNKNOWN_ERROR;

        // Checked before init, so a finished device never starts its thread or registers its
        // receiver again.
        if (mIsFinished.get()) {
            return BleConnectionStatus.Builder.createError(21, "finished already called");
        }

        init();

        boolean success = turnOnBluetoothIfNeeded(connectionSetupLog);
        if (!success) return BleConnectionStatus.Builder.createError(-902, "Unable to turn on Bluetooth");

        success = findDeviceIfNeeded(connectionSetupLog);
        if (!success) {
            return BleConnectionStatus.Builder.createError(-900, "Unable to find camera");
        }

        // 1 means already paired, 2 means freshly paired, -1 means pairing failed, as documented
        // on pairIfNeeded.
        int pairingAction = pairIfNeeded(connectionSetupLog);

        if (pairingAction == -1) {
            connectionResult = BleConnectionStatus.Builder.createError(-1102, "Pairing Error");
            return connectionResult;
        }
        //after a fresh pairing, restart bluetooth if the settings ask for it
        if (pairingAction == 2 && mConnectionSettings.PairingCompleteRestartBluetooth && hasBleConnectedCamera() == false) {
            if (mConnectionSettings.PairingCompleteRestartBluetoothWaitMs > 0) {
                Thread.sleep(mConnectionSettings.PairingCompleteRestartBluetoothWaitMs);
            }
            success = restartBluetooth(connectionSetupLog);
            if (!success) {
                connectionResult = BleConnectionStatus.Builder.createError(-1102, "Pairing Error: Bluetooth Restart failed");
                return connectionResult;
            }
        }

        // Each pass stores connectOnce's outcome in the counter, and hasMoreWork decides whether
        // another pass runs; ConnectRetryWaitMs is waited only when getRetryCount is above zero.
        GpRetryCounter connectRetries = new GpRetryCounter(mConnectionSettings.ConnectRetries);

        // If the counter allows no pass at all, UNKNOWN_ERROR is what gets returned.
        connectionResult = BleConnectionStatus.UNKNOWN_ERROR;
        // Stack-error restarts have their own limit, ConnectInternalStackErrorRestarts, separate
        // from the connect retries. Example: with a limit of 1, only the first fatal stack error
        // triggers a restart.
        int connectInternalErrorRestarts = 0;
        while (connectRetries.hasMoreWork()) {

            if (mConnectionSettings.ConnectRetryWaitMs > 0 && connectRetries.getRetryCount() > 0) {
                Thread.sleep(mConnectionSettings.ConnectRetryWaitMs);
            }

            connectionResult = connectOnce(connectionSetupLog);
            connectRetries.setSuccess(connectionResult.isSuccess());

            Log.d(TAG, "connect error = " + connectionResult.getErrorCode());
            Log.d(TAG, "connect system error = " + connectionResult.getSystemErrorCode());

            //try to restart bluetooth when HCI internal stack errors occurred
            if (!connectionResult.isSuccess()
                    && BleErrorEnum.isFatalStackError(connectionResult.getSystemErrorCode())
                    && connectInternalErrorRestarts < mConnectionSettings.ConnectInternalStackErrorRestarts
                    && hasBleConnectedCamera() == false) {
                Log.e(TAG, "Restarting bluetooth due to stack error: attempt#" + connectInternalErrorRestarts);
                // The restart result is not checked; the loop goes on, and only the retry counter
                // decides whether another attempt follows.
                restartBluetooth(connectionSetupLog);
                connectInternalErrorRestarts++;
            }
        }

        if (connectionResult.isSuccess()) {
            // Pairing complete is sent when the caller asked for pairing mode or a fresh pairing
            // just happened, and its status replaces the connect success.
            if (isInPairingMode || pairingAction == 2)
                connectionResult = sendPairingComplete(connectionSetupLog);
        }

        return connectionResult;
    }

    /**
     * Steps run in order: GATT connect, service check, enabling notifications, test command. A
     * failure after the GATT connect disconnects first, so the next retry starts with no open
     * link. Every failure returns code 20 and carries the system error code of the connect call.
     */
    private BleConnectionStatus connectOnce(ConnectionSetupLog.Builder connectionSetupLog) throws InterruptedException {

        BleConnectionStatus connectionState = mBleDevice.connect(mConnectionSettings.ConnectTimeoutMs);
        BleConnectionStatus status;
        if (connectionState.isSuccess() == false) {
            connectionSetupLog.addEvent("BLE_CONNECT", connectionState.getErrorCodeString(), connectionState.getSystemErrorCodeString());
            // No disconnect here, because the connection was never made.
            status=BleConnectionStatus.Builder.createError(20
                    , connectionState.getSystemErrorCode()
                    , "unable to connect to remote device");
        } else {

            connectionSetupLog.addEvent("BLE_CONNECT", true, "");

            boolean success = checkServicesAndCharacteristics(mBleDevice, connectionSetupLog);

            if (!success) {
                mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
                status=BleConnectionStatus.Builder.createError(20, connectionState.getSystemErrorCode(), "services and characteristic check failed");
            } else {
                success = enableNotifications(connectionSetupLog);
                if (!success) {
                    mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
                    status=BleConnectionStatus.Builder.createError(20, connectionState.getSystemErrorCode(), "enable notifications failed");
                } else {
                    success = testConnection(connectionSetupLog);
                    if (!success) {
                        mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
                        status=BleConnectionStatus.Builder.createError(20, connectionState.getSystemErrorCode(), "connection testConnection failed");
                    } else {
                        status=BleConnectionStatus.SUCCESS;
                    }
                }
            }
        }
        return status;
    }


    /**
     * Sends PairingCompleteCommand with true and the phone model from Build.MODEL over a fresh
     * command sender. On failure it disconnects and returns code 20 with the command's error
     * message; the BLE_PAIRING_COMPLETE event is logged either way.
     */
    private BleConnectionStatus sendPairingComplete(ConnectionSetupLog.Builder connectionSetupLog) {
        BleCommandSender pairingCompleteSender = new BleCommandSender(this);
        PairingCompleteCommand cmd = new PairingCompleteCommand(true, Build.MODEL);
        CameraCommandResult<byte[]> cmdResult = pairingCompleteSender.process(cmd);
            connectionSetupLog.addEvent("BLE_PAIRING_COMPLETE", cmdResult.isSuccess(), cmdResult.getErrorMessage());
        BleConnectionStatus status;
        if (cmdResult.isSuccess() == false) {
            mBleDevice.disconnect(mConnectionSettings.DisconnectTimeoutMs);
            status = new BleConnectionStatus.Builder().setError(20, cmdResult.getErrorMessage()).build();
        } else {
            status= BleConnectionStatus.SUCCESS;
        }
        return status;
    }


    public void disconnect() {
        logConnectD("disconnect", "");
        // After finish the BleDevice has been released, so the call is skipped.
        if (!mIsFinished.get()) {
            mBleDevice.disconnect();
        }
    }

    /**
     * A clean up method
     */
    public void finish() {

        // compareAndSet lets the cleanup below run once, however many times finish is called and
        // from whichever thread; later calls return at once.
        if (mIsFinished.compareAndSet(false, true)) {

            logConnectD("finish", "");

            // Cleared first, so notification tasks that start iterating after this point find no
            // listeners.
            mConnectionListeners.clear();

            mLocalBroadcastManager.unregisterReceiver(mBleDeviceConnectionListener);

            if (mBleDevice != null) {
                mBleDevice.finish();
            }
            if (mDisconnectionMonitor != null) {
                mDisconnectionMonitor.stop();
            }

            // Quitting the looper drops any notification or reconnect tasks still queued on the
            // thread.
            if (mExecutionThread != null && mExecutionThread.isAlive())
                mExecutionThread.quit();

        }
    }

    public BleGattResult executeRequestAndWait(BleGattRequest request) {
        // Checked first, so nothing reaches a BleDevice that finish has already released.
        if (mIsFinished.get()) {
            String errorMsg = "Wireless20Device already finished";
            Log.w(TAG, "executeRequestAndWait: " + errorMsg);
            return new BleGattResult.Builder<>().setError(-903, errorMsg).build();
        }
        return mBleDevice.executeRequestAndWait(request);
    }

    /**
     * Runs on every connect attempt. The lock makes a second concurrent caller wait until the
     * thread, handler and receiver are in place, instead of returning while they are still being
     * created.
     */
    private void init() {
        //called on every connect attempt; only the first call initializes
        synchronized (mIsInitialized) {
            if (mIsInitialized.compareAndSet(false, true)) {
                mExecutionThread = new HandlerThread("Wireless20ExecutionThread");
                mExecutionThread.start();
                // Bound to the new thread's looper, so everything posted to it runs on that
                // thread.
                mExecutionHandler = new Handler(mExecutionThread.getLooper());

                // Only state-change broadcasts from BleDevice are received; the receiver then
                // filters them by device.
                mLocalBroadcastManager.registerReceiver(
                        mBleDeviceConnectionListener, BleDevice.createStateChangeIntentFilter());

                if (mDisconnectionMonitor != null) {
                    mDisconnectionMonitor.start();
                }
            }
        }
    }

    /**
     * Uses a temporary enabler, waits up to BleEnableTimeoutMs, releases the enabler and logs
     * BLE_ENABLE. It runs on every attempt, whether or not Bluetooth is already on.
     */
    private boolean turnOnBluetoothIfNeeded(ConnectionSetupLog.Builder connectionSetupLog) {
        BluetoothEnabler bluetoothEnabler = BluetoothEnabler.create(mContext, null);
        boolean enabled = bluetoothEnabler.enableAndWait(mConnectionSettings.BleEnableTimeoutMs);
        bluetoothEnabler.finish();
        connectionSetupLog.addEvent("BLE_ENABLE", enabled, "");
        return enabled;
    }

    private boolean findDeviceIfNeeded(ConnectionSetupLog.Builder connectionSetupLog) {

        // Scans only while mDevice is unknown. Once a device is found it stays set, so later
        // reconnects go straight to pairing and connecting.
        if (mDevice == null) {
            BleDeviceScannerHelper scanner = new BleDeviceScannerHelper();
            boolean found = findDeviceOnce(scanner, connectionSetupLog);
            if (!found) {
                // Restarts only when ReconnectBluetoothRestarts is at least 1 and no other camera
                // is connected over BLE; the second scan runs whether or not a restart happened or
                // worked.
                if (mConnectionSettings.ReconnectBluetoothRestarts >= 1 && hasBleConnectedCamera() == false) {
                    restartBluetooth(connectionSetupLog);
                }
                found = findDeviceOnce(scanner, connectionSetupLog);
                if (!found)
                    return false;
                return true;
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * Overwrites mDevice with the scan result, which is null when nothing matched the filter
     * within ConnectScanTimeoutMs. A match also replaces mBleDevice, built on the application
     * context.
     */
    private boolean findDeviceOnce(BleDeviceScannerHelper scanner,ConnectionSetupLog.Builder connectionSetupLog){
        mDevice = scanner.scanForDevice(mContext,
                mIBleDeviceFilter,
                mConnectionSettings.ConnectScanTimeoutMs).getBluetoothDevice();
        if (mDevice != null) {
            mBleDevice = new BleDevice(mContext.getApplicationContext(), mDevice);
            connectionSetupLog.addEvent("BLE_FIND_CAMERA", true, "");
            return true;
        } else {
            connectionSetupLog.addEvent("BLE_FIND_CAMERA", false, "");
            logConnectW("findDeviceIfNeeded", "Camera not found with BLE");
        }
        return false;
    }

    /**
     * @return true if another camera is currently connected over BLE
     */
    boolean hasBleConnectedCamera() {
        List<GoProCamera> bleConnectedCameras = CameraCollection.getInstance().getConnectedCameras(GpNetworkType.BLE);

        for (GoProCamera bleConnectedCamera : bleConnectedCameras) {
            String btAddress = bleConnectedCamera.getBluetoothAddress();
            if (!mBleDevice.getBluetoothAddress().equals(btAddress)) {
                Log.d(TAG, "hasBleConnectedCamera: true: " + btAddress);
                return true;
            }
        }
        Log.d(TAG, "hasBleConnectedCamera: false");
        return false;
    }

    /**
     * Pair with the camera if needed.
     *
     * @return 1 = already paired, 2 = pairing succeeded and needs pairing complete, -1 = failed
     */
    private int pairIfNeeded(ConnectionSetupLog.Builder connectionSetupLog) {

        BlePairingHelper pairingHelper = new BlePairingHelper.Builder(mContext, mDevice)
                .setForcePairing(mConnectionSettings.ForcePairing)
                .setPairingTimeoutMs(mConnectionSettings.PairingTimeoutMs)
                .build();
        int result = -1;
        if (pairingHelper.isPaired() == true && !mConnectionSettings.ForcePairing ) {
            result = 1;
        } else {

            // With another camera connected over BLE, the restart budget is zero, so pairing runs
            // only with the counters' first pass.
            int btRestartCount = (hasBleConnectedCamera()) ? 0 : mConnectionSettings.PairingBluetoothRestarts;
            GpRetryCounter btRestartCounter = new GpRetryCounter(btRestartCount);

            // Kept outside the restart loop for the result below; each restart renews its retries.
            GpRetryCounter pairingRetryCounter = new GpRetryCounter(mConnectionSettings.PairingRetries);
            while (btRestartCounter.hasMoreWork()) {

                // Restarts happen only before the second and later passes; resetting the pairing
                // counter then gives each restart a full set of PairingRetries.
                if (btRestartCounter.getRetryCount() >= 1) {
                    boolean success = restartBluetooth(connectionSetupLog);
                    if (success == false) {
                        // A failed restart ends pairing with -1.
                        return result;
                    }
                    pairingRetryCounter.reset();
                }

                while (pairingRetryCounter.hasMoreWork()) {
                    pairingRetryCounter.setSuccess(pairingHelper.pair());
                    if (pairingRetryCounter.isSuccess()) {
                        connectionSetupLog.addEvent("BLE_PAIRING", true, "");
                    } else {
                        String errorCodeStr = pairingHelper.getErrorCodeString();
                        String errorDetails = pairingHelper.getErrorDetails();
                        if (!TextUtils.isEmpty(errorDetails)) {
                            errorCodeStr += " " + errorDetails;
                        }
                        connectionSetupLog.addEvent("BLE_PAIRING", false, errorCodeStr);
                    }
                }

                // The outer counter asks the pairing helper whether the device is paired now,
                // instead of using the return value of the last pair call.
                btRestartCounter.setSuccess(pairingHelper.isPaired());
            }

            // Based on the pairing counter's last state, so 2 requires the most recent pairing
            // round to have ended in success.
            result = (pairingRetryCounter.isSuccess()) ? 2 : -1;
        }
        return result;
    }

    private boolean restartBluetooth(ConnectionSetupLog.Builder connectionSetupLog) {
        BluetoothEnabler bluetoothEnabler = BluetoothEnabler.create(mContext, null);
        // The restart may take up to twice BleEnableTimeoutMs, for example 10000 ms when that
        // setting is 5000.
        boolean btRestarted = bluetoothEnabler.restartBluetooth(2 * mConnectionSettings.BleEnableTimeoutMs);
        connectionSetupLog.addEvent("BLE_RESTART", btRestarted, "");
        bluetoothEnabler.finish();
        return btRestarted;
    }


    /**
     * Required: the CP service with its six characteristics and the CM service with its two. The
     * first missing one logs a BLE_LOAD_SVC_CHAR failure naming it, and the method returns false.
     * The AP service is optional and only sets mApServiceAvailable.
     */
    private boolean checkServicesAndCharacteristics(BleDevice bleDevice, ConnectionSetupLog.Builder connectionSetupLog) {

        boolean available = false;

        final String errorEvent = "BLE_LOAD_SVC_CHAR";

        // Reset first, so a value from an earlier connection does not carry over when this check
        // fails early.
        mApServiceAvailable = false;
        BluetoothGatt gatt = bleDevice.getGatt();

        // Without a GATT handle none of the services can be looked up.
        if (gatt == null) {
            connectionSetupLog.addEvent(errorEvent, false, "BLE Gatt not available");
            return available;
        }
        //Check for supported services
        BluetoothGattService cpService = gatt.getService(BleConstants.BleServices.GoProCP.getUuid());
        if (cpService == null) {
            connectionSetupLog.addEvent(errorEvent, false, "CP service not available");
            return available;
        }

        //Supported characteristics
        if (cpService.getCharacteristic(BleConstants.GoProCpChars.Command.getUuid()) == null) {
            connectionSetupLog.addEvent(errorEvent, false, "CP cmd characteristic not available");
            return available;
        }

        if (cpService.getCharacteristic(BleConstants.GoProCpChars.CommandResponse.getUuid()) == null) {
            connectionSetupLog.addEvent(errorEvent, false, "CP cmd response characteristic not available");
            return available;
        }

        if (cpService.getCharacteristic(BleConstants.GoProCpChars.QueryRequest.getUuid()) == null) {
            connectionSetupLog.addEvent(errorEvent, false, "CP query characteristic not available");
            return available;
        }

        if (cpService.getCharacteristic(BleConstants.GoProCpChars.QueryResponse.getUuid()) == null) {
            connectionSetupLog.addEvent(errorEvent, false, "CP query response characteristic not available");
            return available;
        }

        if (cpService.getCharacteristic(BleConstants.GoProCpChars.SetSetting.getUuid()) == null) {
            connectionSetupLog.addEvent(errorEvent, false, "CP setting characteristic not available");
            return available;
        }

        if (cpService.getCharacteristic(BleConstants.GoProCpChars.SetSettingResponse.getUuid()) == null) {
            connectionSetupLog.addEvent(errorEvent, false, "CP setting response characteristic not available");
            return available;
        }


        //Check for supported services
        BluetoothGattService cmService = gatt.getService(BleConstants.BleServices.GoProCM.getUuid());
        if (cmService == null) {
            connectionSetupLog.addEvent(errorEvent, false, "CM service not available");
            return available;
        }

        //Supported characteristics
        if (cmService.getCharacteristic(BleConstants.GoProCmChars.Command.getUuid()) == null) {
            connectionSetupLog.addEvent(errorEvent, false, "CM cmd characteristic not available");
            return available;
        }
        if (cmService.getCharacteristic(BleConstants.GoProCmChars.CommandResponse.getUuid()) == null) {
            connectionSetupLog.addEvent(errorEvent, false, "CM cmd response characteristic not available");
            return available;
        }

        //Check for Wi-Fi  credential support; a missing AP service does not fail the check
        BluetoothGattService apService = gatt.getService(BleConstants.BleServices.GoProAP.getUuid());
        // A missing AP service only logs a warning; the check still succeeds.
        if (apService == null) {
            Log.w(TAG, "checkServicesAndCharacteristics: AP Service does not exist");
        } else {

            mApServiceAvailable = true;

            // All three AP characteristics are checked even after one is missing, so each missing
            // one gets its own warning.
            BluetoothGattCharacteristic apSsidChar = apService.getCharacteristic(BleConstants.GoProAPChars.SSID.getUuid());
            if (apSsidChar == null) {
                logConnectW("checkServicesAndCharacteristics", "AP SSID characteristic not exist");
                mApServiceAvailable = false;
            }
            if (apService.getCharacteristic(BleConstants.GoProAPChars.Password.getUuid()) == null) {
                logConnectW("checkServicesAndCharacteristics", "AP credential characteristic not exist");
                mApServiceAvailable = false;
            }
            if (apService.getCharacteristic(BleConstants.GoProAPChars.Switch.getUuid()) == null) {
                logConnectW("checkServicesAndCharacteristics", "AP switch characteristic not exist");
                mApServiceAvailable = false;
            }
        }

        logConnectD("checkServicesAndCharacteristics", "all services characteristics. ApService available=" + mApServiceAvailable);
        connectionSetupLog.addEvent("BLE_LOAD_SVC_CHAR", true, "");
        available = true;

        return available;
    }

    private boolean enableNotifications(ConnectionSetupLog.Builder connectionSetupLog) throws InterruptedException {
        // Failure is logged with the BleErrorEnum string for the error code and the request's
        // message.
        BleGattResult gattResult = enableCharacteristicNotifications(mBleDevice);

        if (gattResult.isSuccess())
            connectionSetupLog.addEvent("BLE_ENABLE_NOTIFY", true, gattResult.getErrorMessage());
        else
            connectionSetupLog.addEvent("BLE_ENABLE_NOTIFY", BleErrorEnum.getErrorString(gattResult.getErrorCode()), gattResult.getErrorMessage());

        return gattResult.isSuccess();
    }

    /**
     * Writes a one-byte command to the CP Command characteristic and waits for a reply on
     * CommandResponse. The response is matched with the legacy packet counter rather than by
     * feature and command id. Success means the link can carry commands both ways.
     */
    private boolean testConnection(ConnectionSetupLog.Builder connectionSetupLog) throws InterruptedException {
        BlePacket requestPacket = new BlePacket.Encoder(false)
                .setMaxPacketLength(20)
                .setData(TEST_CONNECTION_COMMAND_GET_SETTINGS_JSON_VERSION)
                .encode();

        BleGattWriteAndGetResultRequest request = new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType("GetSettingsJsonVersion")
                .setUUIDs(BleConstants.BleServices.GoProCP.getUuid(), BleConstants.GoProCpChars.Command.getUuid(), BleConstants.GoProCpChars.CommandResponse.getUuid())
                .setPacket(requestPacket)
                .setResponseUsesFeatureAndCommandId(false, 0, 0)
                .setResponseUsesLegacyPacketCounter(true)
                .build();

        // Goes straight to mBleDevice rather than through executeRequestAndWait, because this runs
        // during connect, before any finished check matters.
        BleGattResult<BlePacket> gattResult = mBleDevice.executeRequestAndWait(request);

        if (gattResult.isSuccess()) {
            connectionSetupLog.addEvent("BLE_TEST_CONNECTION", true, "");
        } else {
            connectionSetupLog.addEvent("BLE_TEST_CONNECTION", BleErrorEnum.getErrorString(gattResult.getErrorCode()), gattResult.getErrorMessage());
        }

        logConnectD("testConnect", "result =" + gattResult.isSuccess());

        return gattResult.isSuccess();
    }


    /**
     * Notifies for every case except sendNotify false on a finished device. Example: (true,
     * finished) notifies, (false, unfinished) notifies, (false, finished) only logs.
     */
    private void onConnected(boolean sendNotify) {
        if (!sendNotify && mIsFinished.get()) {
            //no notification requested and the device is already finished: only log
            logConnectD("onConnected", "sendNotify=" + sendNotify + ", mIsFinished=" + mIsFinished.get());
        } else {
            notifyDeviceConnected();
        }
    }


    /**
     * Ignored after finish. Disconnects that BleGattStatusCodeEnum classes as remote or local are
     * reported directly. For any other reason, listeners are told a retry is under way, and a
     * reconnect is queued.
     */
    private void onDisconnected(boolean disconnectRequested, final int disconnectReason) {

        if (mIsFinished.get()) {
            Log.w(TAG, "onDisconnected: already finished. Ignoring disconnect event");
        } else {
            //not finished
            boolean disconnectByRemote = BleGattStatusCodeEnum.isDisconnectedByRemote(disconnectReason);
            boolean disconnectedLocally = BleGattStatusCodeEnum.isDisconnectedLocally(disconnectReason);

            if (!disconnectByRemote && !disconnectedLocally) {
                logConnectW("onDisconnected", "reason=" + disconnectReason + ": attempting to reconnect to camera ");
                notifyDeviceDisconnectedRetrying(disconnectReason);
                // Reconnecting sleeps and waits on Bluetooth, so it runs on the handler thread
                // rather than inside the broadcast receiver callback.
                mExecutionHandler.post (new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BleConnectionStatus result = reconnect(false);

                            if (result.isSuccess()) {
                                logConnectD("onDisconnected", "reconnect succeeded");
                                // reconnect already notified through onConnected, so this second
                                // call finds the value at 2 and posts nothing.
                                notifyDeviceConnected();
                            } else {
                                logConnectW("onDisconnected", "reconnect failed");
                                notifyDisconnected(disconnectReason);
                            }

                        } catch (InterruptedException ie) {
                            // An interrupted reconnect is reported as a plain disconnect with the
                            // original reason.
                            logConnectW("onDisconnected", "reconnect failed", ie);
                            notifyDisconnected(disconnectReason);
                        }
                    }
                });


            } else {
                logConnectD("onDisconnected", "reason=" + BleGattStatusCodeEnum.getDisconnectedStatusString(disconnectReason) + ". Disconnect was local or remote initiated. Will not attempt to reconnect.");
                notifyDisconnected(disconnectReason);
            }

        }
    }

    /**
     * Runs synchronously on the calling thread; any Throwable from the client is logged so it
     * cannot abort connect.
     */
    private void notifyConnectionState(IConnectionListener connectionListener, int result) {
        if (connectionListener != null) {
            try {
                connectionListener.onConnectionStatusChanged(result);
            } catch (Throwable t) {
                logConnectW("notifyConnectionState", "error calling client change listener", t);
            }
        }
    }

    /**
     * The power-on state change is broadcast every time, even when the listener notification is
     * suppressed. Example: after a retrying notification the value is 1, so this call posts; a
     * repeat call sees 2 and does not.
     */
    private void notifyDeviceConnected() {
        final boolean shouldNotify;
        shouldNotify = (mLastNotificationType.getAndSet(2) != 2);
        logConnectD("notifyDeviceConnected", "shouldNotify= " + shouldNotify);
        GoProInternalActions.sendPowerStateChange(mContext,true);
        if (shouldNotify) {
            mExecutionHandler.post (new Runnable() {
                @Override
                public void run() {
                    for (IWireless20DeviceConnectionListener connectionListener : mConnectionListeners) {
                        if (connectionListener != null) {
                            try {
                                logConnectD("onConnected", " calling listener " + connectionListener);
                                connectionListener.onDeviceConnected(Wireless20Device.this);
                            } catch (Throwable t) {
                                logConnectW("onConnected", "error calling client listener:onDeviceConnected()", t);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Posts only on a change to state 1, so several non-remote drops in a row produce one retrying
     * callback.
     */
    private void notifyDeviceDisconnectedRetrying(final int disconnectReason) {
        final boolean shouldNotify;
        shouldNotify = (mLastNotificationType.getAndSet(1) != 1);
        logConnectD("notifyDeviceDisconnectedRetrying", "shouldNotify=" + shouldNotify);
        if (shouldNotify) {
            mExecutionHandler.post (new Runnable() {
                @Override
                public void run() {
                    for (IWireless20DeviceConnectionListener connectionListener : mConnectionListeners) {
                        if (connectionListener != null) {
                            try {
                                connectionListener.onDeviceDisconnectedRetrying(Wireless20Device.this, disconnectReason);
                            } catch (Throwable t) {
                                logConnectW("notifyDeviceDisconnectedRetrying", "error calling IWireless20DeviceConnectionListener.onDeviceDisconnectedRetrying()", t);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * A remote disconnect sends the scanning broadcast and power-off change, then returns before
     * listeners are called. Since the value has already been set to 0, a later disconnect also
     * stays silent. Example: connected (2), then a remote drop sets 0 with no callback; a
     * following local drop sees 0 and posts nothing.
     */
    private void notifyDisconnected(final int disconnectReason) {
        final boolean shouldNotify;
        shouldNotify = (mLastNotificationType.getAndSet(0) != 0);
        logConnectD("notifyDisconnected", "shouldNotify=" + shouldNotify);

        if (BleGattStatusCodeEnum.isDisconnectedByRemote(disconnectReason)) {
            Log.d(TAG, "notifyDisconnected: Camera power is off. Sending broadcast...");
            // The device's Bluetooth address goes in the ble_mac extra.
            Intent intent = new Intent("gopro.intent.action.SCANNING_BLE_NETWORK");
            intent.putExtra("ble_mac", mBleDevice.getBluetoothAddress());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            GoProInternalActions.sendPowerStateChange(mContext,false);
            return;
        }

        if (shouldNotify) {
            mExecutionHandler.post (new Runnable() {
                @Override
                public void run() {
                    for (IWireless20DeviceConnectionListener connectionListener : mConnectionListeners) {
                        if (connectionListener != null) {
                            try {
                                connectionListener.onDeviceDisconnected(Wireless20Device.this, disconnectReason);
                            } catch (Throwable t) {
                                logConnectW("notifyDisconnected", "error calling client callback listener", t);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null when the command is unsupported, in which case no setup event is logged, or
     * when it fails, in which case BLE_GET_WIFI_CONFIG records the failure.
     */
    private WifiConfig getWifiConfig(BleCommandSender bleCommandSender, ConnectionSetupLog.Builder connectionSetupLog) throws InterruptedException {
        WifiConfig result = null;

        if (!bleCommandSender.isCommandSupported("GPCAMERA_GET_WIFI_CONFIG")) {
            logConnectW("getWifiConfig", "command not supported");
        } else {
            CameraCommandResult<WifiConfig> wifiConfigResult = bleCommandSender.process(new GetWifiConfigCommand());
            connectionSetupLog.addEvent("BLE_GET_WIFI_CONFIG", wifiConfigResult.isSuccess(), wifiConfigResult.getErrorMessage());
            if (wifiConfigResult.isSuccess()) {
                result = wifiConfigResult.getData();
            }
        }
        return result;
    }

    /**
     * @return the camera hardware info, or null if the command failed
     */
    private CameraHardwareInfo getCameraInfo(BleCommandSender bleCommandSender, ConnectionSetupLog.Builder connectionSetupLog) {
        CameraInfoCommand cameraInfoCommand = new CameraInfoCommand();
        CameraCommandResult<CameraHardwareInfo> cameraInfoResult = bleCommandSender.process(cameraInfoCommand);

        connectionSetupLog.addEvent("BLE_GET_CAMERA_INFO", cameraInfoResult.isSuccess(), cameraInfoResult.getErrorMessage());

        return (cameraInfoResult.isSuccess()) ? cameraInfoResult.getData() : null;
    }

    /**
     * Passes the password and SSID read from the camera to CameraWifiManager.addNetworkConfig and
     * records the outcome as BLE_SET_WIFI_CONFIG.
     */
    private boolean updateWifiCredentials(String ssid, String pwd, ConnectionSetupLog.Builder connectionSetupLog) {
        CameraWifiManager cameraWifiManager = new CameraWifiManager(mContext);
        boolean success = cameraWifiManager.addNetworkConfig(pwd, ssid);
        connectionSetupLog.addEvent("BLE_SET_WIFI_CONFIG", success, "");
        return success;
    }

    /**
     * Called from the constructor after mContext is set but before the broadcast manager,
     * receiver, listener list and flags exist, so nothing here may rely on those fields.
     */
    private IDisconnectionMonitor createDefaultDisconnectionMonitor() {
        //Default disconnection monitor
        Wireless20DeviceConnectionListener disconnectMonitor = new Wireless20DeviceConnectionListener(mContext);
        disconnectMonitor.setDevice(this);
        return disconnectMonitor;
    }


    /**
     * Goes through the pairs in order and stops at the first failed request, returning that
     * result. Missing characteristics are skipped. The presence check uses mBleDevice while the
     * requests go to the bleDevice argument; enableNotifications passes mBleDevice, so both are
     * the same object.
     */
    private BleGattResult enableCharacteristicNotifications(BleDevice bleDevice) {
        BleGattResult result;
        for (Pair<UUID, UUID> serviceAndCharacteristic : mSupportedNotificationCharacteristics) {
            UUID serviceUuid = serviceAndCharacteristic.first;
            UUID characteristicUuid = serviceAndCharacteristic.second;

            if (!mBleDevice.hasCharacteristic(serviceUuid, characteristicUuid)) {
                logConnectW("enableCharacteristicNotifications", "skipping service/characteristic:" + serviceUuid + "/" + characteristicUuid);
                continue;
            }

            BleGattSetCharacteristicNotificationRequest request =
                    new BleGattSetCharacteristicNotificationRequest(BleConfig.getEnableNotificationWaitMs());

            // ENABLE_NOTIFICATION_VALUE is the standard client configuration descriptor value for
            // notifications, as opposed to indications.
            request.setNotificationState(serviceUuid, characteristicUuid, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            result = bleDevice.executeRequestAndWait(request);
            if (!result.isSuccess()) {
                logConnectW("enableCharacteristicNotifications",
                        "unable to enable notification for service/characteristic:" + serviceUuid + "/" + characteristicUuid
                        + ", errorCode=" + result.getErrorCode()
                        + ", errorMessage=" + result.getErrorMessage());
                return result;
            }
        }

        // Reached when every present pair was enabled. Example: if the CM pair is absent, it is
        // skipped and this success result with code 0 is still returned.
        return new BleGattResult.Builder<>().setResult(true, 0, "", null).build();
    }

    BleConnectionSettings getConnectionSettings() {
        return mConnectionSettings;
    }


    /**
     * Acts only on broadcasts for this device that report CONNECTED as false. A missing
     * DISCONNECT_REASON extra becomes -1, which then takes the reconnect path unless
     * BleGattStatusCodeEnum classes it as remote or local.
     */
    private class BleDeviceConnectionListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logConnectD("BleDeviceConnListener", "onReceive");
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // BluetoothDevice.equals compares addresses; while mDevice is still null, no broadcast
            // matches.
            if (device != null && device.equals(Wireless20Device.this.mDevice)) {
                boolean connected = intent.getBooleanExtra("CONNECTED", false);
                if (!connected) {
                    boolean disconnectRequested = intent.getBooleanExtra("DISCONNECT_REQUESTED", false);
                    int disconnectReason = intent.getIntExtra("DISCONNECT_REASON", -1);
                    onDisconnected(disconnectRequested, disconnectReason);
                }
            }
        }
    }

    /**
     * Broadcasts the finished setup log, then writes it to logcat between banner lines labeled
     * with the device name.
     */
    private void sendConnectionSetupLog(ConnectionSetupLog connectionSetupLog) {
        connectionSetupLog.sendBroadcast(mContext);
        logConnectD("", "==========ConnectionSetupLog: " + getBluetoothName() + "====================");
        logConnectD("", connectionSetupLog == null ? "" : connectionSetupLog.toLogString());
        logConnectD("", "==========================================================");
    }

    private void logConnectW(String subject, String message) {
        logConnectW(subject, message, null);
    }

    /**
     * Log a warning, optionally with an exception.
     * Includes bluetooth address and name in log message if {@link BleConfig#logCameraAddressAndName()} is true
     */
    void logConnectW(String subject, String message, Throwable t) {
        if (!BleConfig.logCameraAddressAndName()) {
            Log.w(TAG, subject + ": " + message, t);
            return;
        }
        String mac = "";
        String deviceName = "";
        mac = (mDevice != null && mDevice.getAddress() != null) ? "(" + mDevice.getAddress() + ")" : "";
        deviceName = (mDevice != null && mDevice.getName() != null) ? mDevice.getName() : "";
        Log.w(TAG, deviceName + mac + ": " + subject + ": " + message, t);
    }

    /**
     * Log debug
     * Includes bluetooth address and name in log message if {@link BleConfig#logCameraAddressAndName()} is true
     */
    void logConnectD(String subject, String message) {
        if (!BleConfig.logCameraAddressAndName()) {
            Log.d(TAG, subject + ": " + message);
            return;
        }
        String mac = "";
        String deviceName = "";
        mac = (mDevice != null && mDevice.getAddress() != null) ? "(" + mDevice.getAddress() + ")" : "";
        deviceName = (mDevice != null && mDevice.getName() != null) ? mDevice.getName() : "";
        Log.d(TAG, deviceName + mac + ": " + subject + ": " + message);
    }



}
