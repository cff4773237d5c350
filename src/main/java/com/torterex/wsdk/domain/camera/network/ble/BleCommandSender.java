/*
 * Sends commands to a connected camera over BLE and turns each GATT outcome into a
 * BleCommandResult. A command passed to process calls back into one of the send methods. The
 * protobuf-style path puts a feature id and command id in the packet and matches the response on
 * them. The legacy path sends raw data and matches the response by packet counter. Each send first
 * goes through checkConnected, then blocks in Wireless20Device.executeRequestAndWait until the
 * device returns a result, while setting writes build a length-prefixed array with
 * getSettingCommandValue and report only success or failure.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.util.Log;

import com.torterex.common.GPByteUtils;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants.BleServices;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants.GoProCmChars;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants.GoProCpChars;
import com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumFeatureId;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.sender.CommandConfig;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

import java.util.Locale;
import java.util.UUID;

public class BleCommandSender implements ICameraCommandSender {

    private static final String TAG = BleCommandSender.class.getSimpleName();

    /**
     * Never null after construction, because the constructor swaps a null argument for
     * Wireless20Device.EMPTY; all three request paths call into it.
     */
    private final Wireless20Device mWireless20Device;

    public Wireless20Device getDevice() {
        return mWireless20Device;
    }

    /**
     * Substituting EMPTY lets later calls such as isConnected run on a real object instead of on
     * null.
     */
    public BleCommandSender(final Wireless20Device wireless20Device) {
        if (wireless20Device == null) {
            mWireless20Device = Wireless20Device.EMPTY;
        } else {
            mWireless20Device = wireless20Device;
        }
    }

    /**
     * Double dispatch: the command picks the send method by calling back into this sender from
     * execute, so the result is whatever that call produced.
     */
    @Override
    public CameraCommandResult process(ICameraCommand command) {
        return command.execute(this);
    }

    @Override
    public boolean isCommandSupported(String commandClientId) {
        // Support depends only on whether the client id is in the BLE list from CommandConfig; no
        // check is made against the connected device.
        return CommandConfig.getBleSupportedCommands().contains(commandClientId);
    }

    @Override
    public boolean isCommandAvailable(String commandClientId) {
        // Availability is the same as support here, since this sender keeps no connection state of
        // its own to consult.
        return isCommandSupported(commandClientId);
    }

    @Override
    public void restartCommandSender() {
        //DO NOTHING
    }

    @Override
    public void finish() {
        //DO NOTHING
    }


    //region Wsdk Commands

    public BleCommandResult sendWirelessManagementCommand(String requestType, int commandId, byte[] data, int responseCommandId) {
        // Goes to the CM service with a fixed feature id of 3; a response is matched only if it
        // carries that feature id and responseCommandId.
        return sendCameraManagementCommand(requestType, 3, commandId, data, responseCommandId);
    }

    public BleCommandResult sendWsdkCommand(String requestType, int commandId, byte[] data, int responseCommandId) {
        // Goes to the CP service, with the feature id taken from WSDK_FID_COMMAND_HIGH instead of
        // being passed by the caller.
        return sendProtobufCommand(requestType,
                BleServices.GoProCP.getUuid(),
                GoProCpChars.Command.getUuid(),
                GoProCpChars.CommandResponse.getUuid(),
                WSDK_EnumFeatureId.WSDK_FID_COMMAND_HIGH.getValue(),
                commandId, data, responseCommandId);
    }

    //endregion

    //region Gopro Commands

    public BleCommandResult sendControlCommand(String requestType, byte[] data) {
        // Legacy route on the CP service: data is sent with no feature or command id, so
        // sendCommand pairs the reply by packet counter.
        return sendCommand(requestType,
                BleServices.GoProCP.getUuid(),
                GoProCpChars.Command.getUuid(),
                GoProCpChars.CommandResponse.getUuid(),
                data);
    }

    //endregion

    BleCommandResult sendCameraManagementCommand(String requestType, int featureId, int commandId, byte[] data, int responseCommandId) {
        // Package-private so callers in this package can choose any feature id on the CM service;
        // sendWirelessManagementCommand is the public case with feature id 3.
        return sendProtobufCommand(requestType,
                BleServices.GoProCM.getUuid(),
                GoProCmChars.Command.getUuid(),
                GoProCmChars.CommandResponse.getUuid(),
                featureId,
                commandId, data, responseCommandId);
    }

    /**
     * Returns the not-connected error from checkConnected unchanged, a failure carrying the GATT
     * error code, -202 when the request succeeded but produced no packet, or a success wrapping
     * the response packet.
     */
    private BleCommandResult sendProtobufCommand(String requestType,
                                                 UUID serviceUUID,
                                                 UUID commandUUID,
                                                 UUID commandResponseUUID,
                                                 int featureId,
                                                 int commandId,
                                                 byte[] data,
                                                 int responseCommandId) {

        BleCommandResult result = checkConnected(requestType);

        if (result == null) {
            // Encoder(true) is given a feature id and command id, unlike the Encoder(false) in
            // sendCommand, which gets neither; the maximum packet length is 20.
            final BlePacket commandPacket = (new BlePacket.Encoder(true))
                    .setMaxPacketLength(20)
                    .setFeatureId(featureId)
                    .setCommandId(commandId)
                    .setData(data)
                    .encode();

            // The response is accepted only when it carries featureId and responseCommandId, which
            // may differ from the outgoing commandId.
            BleGattWriteAndGetResultRequest request =
                    new BleGattWriteAndGetResultRequest.Builder()
                            .setRequestType(requestType)
                            .setUUIDs(serviceUUID, commandUUID, commandResponseUUID)
                            .setPacket(commandPacket)
                            .setResponseUsesFeatureAndCommandId(true, featureId, responseCommandId)
                            .build();

            // Blocks until the device hands back a result for this request.
            BleGattResult<BlePacket> gattResult = mWireless20Device.executeRequestAndWait(request);

            if (!gattResult.isSuccess()) {

                // Keeps the GATT layer's own error code, whereas sendCommand reports -202 for
                // every failure.
                result = new BleCommandResult.Builder()
                        .setError(gattResult.getErrorCode(), "BLE command " + requestType + " failed: " + gattResult.getErrorMessage())
                        .build();
                Log.e(TAG, "sendProtobufCommand: " + result.ErrorMessage);

            } else {
                BlePacket packet = gattResult.getResultData();
                if (packet == null) {

                    // -202 here means the write and wait succeeded but no response packet came
                    // back.
                    result = new BleCommandResult.Builder().setError(-202, "BLE command " + requestType + " returned no results.").build();
                    Log.e(TAG, "sendProtobufCommand: " + result.ErrorMessage);

                } else {
                    result = new BleCommandResult.Builder().setSuccess(packet).build();
                }
            }
        }
        return result;
    }

    BleCommandResult sendCommand(String requestType,
                                 UUID serviceUUID,
                                 UUID commandUUID,
                                 UUID commandResponseUUID,
                                 byte[] data) {

        BleCommandResult result = checkConnected(requestType);
        if (result == null) {
            // Only the raw data is encoded, with no feature or command id.
            final BlePacket commandPacket = (new BlePacket.Encoder(false))
                    .setMaxPacketLength(20)
                    .setData(data)
                    .encode();

            // The request type gets a "Command." prefix, and the reply is paired with this request
            // by the legacy packet counter rather than by ids.
            BleGattWriteAndGetResultRequest request =
                    new BleGattWriteAndGetResultRequest.Builder()
                            .setRequestType("Command." + requestType)
                            .setUUIDs(serviceUUID, commandUUID, commandResponseUUID)
                            .setPacket(commandPacket)
                            .setResponseUsesFeatureAndCommandId(false, 0, 0) // legacy commands have no featureId or commandId in the response packet
                            .setResponseUsesLegacyPacketCounter(true)
                            .build();

            BleGattResult<BlePacket> gattResult = mWireless20Device.executeRequestAndWait(request);

            if (!gattResult.isSuccess()) {
                // Any GATT failure maps to -202, dropping the GATT error code but keeping its
                // message.
                result = new BleCommandResult.Builder()
                        .setError(-202,
                                "BLE response empty for command: " + requestType + ": " + gattResult.getErrorMessage())
                        .build();
                Log.e(TAG, "sendCommand: " + result.ErrorMessage);

            } else {
                BlePacket packet = gattResult.getResultData();
                // Both null and the BlePacket.NULL sentinel count as no answer and give -203,
                // which, unlike the other failures, is not logged.
                if (packet == BlePacket.NULL || packet == null) {
                    result = new BleCommandResult.Builder()
                            .setError(-203, "invalid response from command " + requestType).build();
                } else {
                    result = new BleCommandResult.Builder().setSuccess(packet).build();
                }
            }
        }

        return result;
    }

    /**
     * Null means connected, and callers go on only when they get null; otherwise they return this
     * -200 error result as it is.
     */
    private BleCommandResult checkConnected(String requestType) {
        BleCommandResult result;
        if (mWireless20Device == null || !mWireless20Device.isConnected()) {
            result = new BleCommandResult.Builder()
                    .setError(-200, "BLE not connected to send command: " + requestType)
                    .build();
            Log.e(TAG, "checkConnected: " + result.ErrorMessage);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Writes straight to the SetSetting characteristic and waits only for the write itself, not
     * for a response packet, with the request timeout from BleConfig. Returns false when not
     * connected or when the write fails; requestValue is normally built by getSettingCommandValue.
     */
    public boolean sendSetSetting(byte[] requestValue) {
        String requestType = "SetSetting";
        BleCommandResult result = checkConnected(requestType);

        if (result != null) {
            return false;
        }

        BleGattWriteCharacteristicRequest request = new BleGattWriteCharacteristicRequest.Builder()
                .setRequestType(requestType)
                .setTimeout(BleConfig.getRequestTimeoutMs())
                .setUUIDs(BleServices.GoProCP.getUuid(), GoProCpChars.SetSetting.getUuid())
                .setData(requestValue)
                .build();

        BleGattResult<BlePacket> gattResult = mWireless20Device.executeRequestAndWait(request);

        return gattResult.isSuccess();
    }

    /**
     * Accepts ids such as "/Setting/17", which parses to 17 after lower-casing with Locale.US. If
     * the prefix is missing or the rest is not an integer, id stays Integer.MIN_VALUE and goes on
     * to the int overload's one-byte check. A null settingId throws from toLowerCase.
     */
    public static byte[] getSettingCommandValue(String settingId, int newValue) {
        int id = Integer.MIN_VALUE;
        settingId = settingId.toLowerCase(Locale.US);
        if (settingId.startsWith("/setting/")) {
            try {
                id = Integer.parseInt(settingId.substring("/setting/".length()));
            } catch (NumberFormatException e) {
                Log.e(TAG, "getSettingCommandValue: invalid settingId: " + settingId, e);
            }
        }

        return getSettingCommandValue(id, newValue);
    }

    /**
     * Returns null when settingId does not fit in one unsigned byte or when intToBytes gives null.
     * For settingId 17 and newValue 2 the one-byte branch gives {3, 17, 1, 2}: a count of the
     * bytes that follow, then the id, the value length and the value.
     */
    public static byte[] getSettingCommandValue(int settingId, int newValue) {
        if (!GPByteUtils.canFitInOneUnsignedByte(settingId)) {
            Log.e(TAG, "getSettingsCommandValue: invalid settingId: " + settingId);
            return null;
        }

        byte[] requestValue;
        // The (byte) casts keep only the low eight bits, so a value such as 200 becomes -56 in a
        // Java byte with the same bit pattern.
        if (GPByteUtils.canFitInOneUnsignedByte(newValue)) {
            // (Length - 1byte) (Byte0 - 1byte) (Byte1 - 1byte) (Byte2 - 1byte)
            requestValue = new byte[]{3, (byte) settingId,
                    1, (byte) newValue};

        } else {
            // (Length - 1byte) (Byte0 - 1byte) (Byte1 - 1byte) (Value - Max 4bytes)
            byte[] valueBytes = GPByteUtils.intToBytes(newValue, null);
            // Example: if intToBytes returns 4 bytes, the array is 7 long, {6, id, 4, v0, v1, v2,
            // v3}. Index 0 holds the array length minus one, as in the one-byte branch.
            if (valueBytes != null) {
                // Three header bytes (length, id, value length) plus the value bytes.
                requestValue = new byte[3 + valueBytes.length];
                requestValue[0] = (byte) (requestValue.length - 1);
                requestValue[1] = (byte) settingId;
                requestValue[2] = (byte) valueBytes.length;
                System.arraycopy(valueBytes, 0, requestValue, 3, valueBytes.length);
            } else {
                return null;
            }
        }

        return requestValue;
    }

}
