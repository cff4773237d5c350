/*
 * Routes camera commands to one of several per-network senders (Wi-Fi, BLE) and tracks which
 * commands can be sent right now. Each command is tried against the networks in a priority order.
 * A network is used only if it has a sender, both the camera's supported set for that network and
 * the sender accept the command key, and its radio reports connected. A local broadcast receiver
 * is registered in the constructor and removed in finish; on connect or disconnect it restarts or
 * finishes the matching sender, then broadcasts the union of commands available over connected
 * radios.
 */
package com.torterex.wsdk.domain.camera.sender;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.network.CameraNetworkStatusReceiver;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.operation.control.CameraPowerCommand;
import com.torterex.wsdk.domain.camera.status.GpRadioInfo;
import com.torterex.wsdk.domain.camera.status.IRadioInfoState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommandSenderManager implements ICameraCommandSender {
    private static final String TAG = CommandSenderManager.class.getSimpleName();

    /**
     * Keyed by network type and wrapped unmodifiable, so the set of networks stays fixed for the
     * object's life.
     */
    private final Map<GpNetworkType, ICameraCommandSender> mSenders;
    private final LocalBroadcastManager mBroadcaster;

    private final CameraNetworkStatusReceiver mNetworkStatusReceiver;

    /**
     * Fallback used when the constructor gets a null or empty priority array: Wi-Fi is tried
     * before BLE.
     */
    private static final GpNetworkType[] DEFAULT_NETWORK_PRIORITY_ORDER = {GpNetworkType.WIFI, GpNetworkType.BLE};

    private IRadioInfoState mIRadioInfoState;

    /**
     * Has an entry only for networks that have a sender; a missing key makes every support check
     * for that network return false.
     */
    private final Map<GpNetworkType, Set<String>> mCameraSupportedCommands;

    private final GpNetworkType[] mDefaultNetworkPriorityOrder;

    /**
     * Registers the network receiver as a side effect, so finish must be called later to
     * unregister it.
     */
    public CommandSenderManager(
        Context context,
        Map<GpNetworkType, ICameraCommandSender> senders,
        GpNetworkType[] networkPriorityOrder,
        Set<String> bleCameraSupportedCommands,
        Set<String> wifiCameraSupportedCommands,
        IRadioInfoState radioInfoState) {

        mSenders = Collections.unmodifiableMap(senders);

        if (networkPriorityOrder != null && networkPriorityOrder.length > 0) {
            mDefaultNetworkPriorityOrder = networkPriorityOrder;

        } else {
            mDefaultNetworkPriorityOrder = DEFAULT_NETWORK_PRIORITY_ORDER;
        }

        mCameraSupportedCommands = new ArrayMap<>();

        // Collections.unmodifiableSet throws on null, so the BLE set must be non-null whenever a
        // BLE sender is given; the same holds for Wi-Fi below.
        if (mSenders.containsKey(GpNetworkType.BLE)) {
            Log.d(TAG, "BLE supportedCameraCommands=" + bleCameraSupportedCommands);

            mCameraSupportedCommands.put(GpNetworkType.BLE, Collections.unmodifiableSet(bleCameraSupportedCommands));
        }

        if (mSenders.containsKey(GpNetworkType.WIFI)) {
            Log.d(TAG, "WIFI supportedCameraCommands=" + wifiCameraSupportedCommands);

            mCameraSupportedCommands.put(
                GpNetworkType.WIFI, Collections.unmodifiableSet(wifiCameraSupportedCommands));
        }

        mIRadioInfoState = radioInfoState;

        // Each callback maps a connect or disconnect event to its network type; the SSID and MAC
        // arguments are not used.
        mNetworkStatusReceiver = new CameraNetworkStatusReceiver() {
            @Override
            protected void onWifiConnected(String wifiSsid) {
                CommandSenderManager.this.onNetworkConnected(GpNetworkType.WIFI);
            }

            @Override
            protected void onWifiDisconnected(String wifiSsid) {
                CommandSenderManager.this.onNetworkDisconnected(GpNetworkType.WIFI);
            }

            @Override
            protected void onBleConnected(String bleMacAddress) {
                CommandSenderManager.this.onNetworkConnected(GpNetworkType.BLE);
            }

            @Override
            protected void onBleDisconnected(String bleMacAddress) {
                CommandSenderManager.this.onNetworkDisconnected(GpNetworkType.BLE);
            }
        };

        mBroadcaster = LocalBroadcastManager.getInstance(context);
        mBroadcaster.registerReceiver(mNetworkStatusReceiver, CameraNetworkStatusReceiver.createFilter());

    }

    /**
     * Checks only the camera's per-network supported sets, ignoring connection state and each
     * sender's own isCommandSupported.
     */
    @Override
    public boolean isCommandSupported(String commandKey) {
        return isCommandSendable(commandKey, false);
    }

    /**
     * True only if some network has a sender that passes all support checks and a connected,
     * enabled radio.
     */
    @Override
    public boolean isCommandAvailable(String commandKey) {
        return isCommandSendable(commandKey, true);
    }

    /**
     * Delegates to the first qualifying sender in priority order. Example: with order {WIFI, BLE},
     * Wi-Fi disconnected and BLE connected, the Wi-Fi lookup returns null and the BLE sender
     * processes the command. If no network qualifies, an error result naming the command key is
     * returned instead of throwing.
     */
    @Override
    public <T> CameraCommandResult<T> process(ICameraCommand<T> command) {
        CameraCommandResult<T> result;
        for (GpNetworkType priority : mDefaultNetworkPriorityOrder) {
            ICameraCommandSender sender = getAvailableCommandSender(priority, command);
            if (sender != null) {
                result = sender.process(command);
                return result;
            }
        }
        result =
            new CameraCommandResult<T>("No available command sender for command: " + command.getCommandKey());
        return result;
    }

    @Override
    public void restartCommandSender() {
        // Restarts every configured sender, whether or not its network is connected.
        for (ICameraCommandSender sender : mSenders.values()) {
            sender.restartCommandSender();
        }
    }

    @Override
    public void finish() {
        // Unregistering is wrapped so that a failure there still lets every sender be finished
        // below.
        try {
            mBroadcaster.unregisterReceiver(mNetworkStatusReceiver);
        } catch (Exception e) {
        }

        for (ICameraCommandSender sender : mSenders.values()) {
            sender.finish();
        }
    }

    /**
     * Events for networks without a sender are ignored; otherwise that sender is restarted and the
     * available-command list is rebroadcast.
     */
    private void onNetworkConnected(GpNetworkType networkType) {
        if (mSenders.containsKey(networkType)) {
            mSenders.get(networkType).restartCommandSender();
            sendAvailableCommandsEvent();
        }
    }

    /**
     * Finishes the sender for the lost network, then rebroadcasts a list built from whatever the
     * radio info now reports.
     */
    private void onNetworkDisconnected(GpNetworkType networkType) {
        if (mSenders.containsKey(networkType)) {
            mSenders.get(networkType).finish();
            sendAvailableCommandsEvent();
        }
    }

    private boolean isCameraSupportedCommand(GpNetworkType priority, String commandKey) {
        Set<String> cameraSupportedCommands = mCameraSupportedCommands.get(priority);
        if (cameraSupportedCommands == null) {
            return false;

        } else {
            return cameraSupportedCommands.contains(commandKey);
        }

    }

    /**
     * The cast relies on every command with the power key being a CameraPowerCommand; any other
     * type with that key would throw ClassCastException.
     */
    private ICameraCommandSender getAvailableCommandSender(GpNetworkType priority, ICameraCommand command) {
        final String commandKey = command.getCommandKey();

        if ("GPCAMERA_POWER_ID".equals(commandKey)) {
            final CameraPowerCommand powerCommand = (CameraPowerCommand) command;
            if ((priority == GpNetworkType.BLE) && powerCommand.isPowerOn()) {
                // Turn on the camera using BLE, even if the radio is not connected yet
                return getCameraCommandSender(priority, commandKey);
            } else {
                // Otherwise the network has to be connected
                return getAvailableCommandSender(priority, commandKey);
            }
        } else {
            return getAvailableCommandSender(priority, commandKey);
        }
    }

    /**
     * Adds the radio check to the support checks; a null radio info or a disabled radio counts as
     * not connected, so null is returned even when a sender exists.
     */
    private ICameraCommandSender getAvailableCommandSender(GpNetworkType priority, String commandKey) {
        ICameraCommandSender sender = getCameraCommandSender(priority, commandKey);
        final GpRadioInfo radioInfo = mIRadioInfoState.getRadioInfo(priority);
        // radio state 2 means connected
        final boolean CONNECTED = radioInfo != null &&
            radioInfo.isEnabled() &&
            radioInfo.getRadioState() == 2;

        return (CONNECTED ? sender : null);
    }

    /**
     * Applies three filters in order: a sender exists for the network, the camera supports the key
     * on that network, and the sender itself supports it. Any failure yields null.
     */
    private ICameraCommandSender getCameraCommandSender(GpNetworkType priority, String commandKey) {
        ICameraCommandSender sender = mSenders.get(priority);
        if (sender == null) {
            return null;
        }
        if (!isCameraSupportedCommand(priority, commandKey)) {
            return null;
        }
        if (!sender.isCommandSupported(commandKey)) {
            return null;
        }
        return sender;
    }

    /**
     * Iteration order does not matter here, since a single match on any network returns true.
     */
    private boolean isCommandSendable(String commandKey, boolean checkNetworkState) {
        for (GpNetworkType priority : mSenders.keySet()) {
            if (checkNetworkState) {
                if (getAvailableCommandSender(priority, commandKey) != null) {
                    return true;
                }
            } else {
                if (isCameraSupportedCommand(priority, commandKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the list as a string ArrayList extra through the same local broadcaster the receiver
     * listens on, so only receivers in this process get it.
     */
    private void sendAvailableCommandsEvent() {
        final Set<String> availableCommands = getAvailableCommands();

        Intent intent = new Intent("gopro.intent.action.ACTION_AVAILABLE_COMMANDS");
        intent.putStringArrayListExtra("EXTRA_AVAILABLE_COMMANDS",
            new ArrayList<>(availableCommands));
        mBroadcaster.sendBroadcast(intent);
    }

    /**
     * Union of both networks; a command available on both appears once because the result is a
     * HashSet.
     */
    private Set<String> getAvailableCommands() {
        Set<String> commands = new HashSet<>();
        commands.addAll(getAvailableCommands(GpNetworkType.BLE));
        commands.addAll(getAvailableCommands(GpNetworkType.WIFI));
        return commands;
    }

    /**
     * Copies the camera's set before retainAll so the stored unmodifiable set stays untouched. The
     * result is its intersection with the network's list from CommandConfig. It is empty when the
     * radio is not connected or no supported set exists for the network.
     */
    private Set<String> getAvailableCommands(GpNetworkType priority) {
        GpRadioInfo radioInfo = mIRadioInfoState.getRadioInfo(priority);
        boolean connected = (radioInfo != null && radioInfo.getRadioState() == 2)
            && mCameraSupportedCommands.containsKey(priority);
        if (connected) {
            Set<String> cameraSupportedCommands = new HashSet<>(mCameraSupportedCommands.get(priority));
            if (priority == GpNetworkType.BLE) {
                // Keep all camera supported commands AND BLE supported command lists
                cameraSupportedCommands.retainAll(CommandConfig.getBleSupportedCommands());

            } else if (priority == GpNetworkType.WIFI) {
                // Keep all camera supported commands AND WIFI supported command lists
                cameraSupportedCommands.retainAll(CommandConfig.getWifiSupportedCommands());
            }
            return cameraSupportedCommands;

        } else {
            // Return empty collection when there is no connection
            return Collections.emptySet();
        }
    }
}
