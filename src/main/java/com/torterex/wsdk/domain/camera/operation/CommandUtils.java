/*
 * Turns BLE command outcomes into CameraCommandResult values in three ways: decoding the reply
 * payload as a protobuf message through a Wire ProtoAdapter, comparing a raw control reply with an
 * expected byte sequence, or reading the status field of a ResponseGeneric message. Each helper
 * checks the BLE result's IsSuccess flag first and passes its ErrorMessage through as the failure
 * text, so decoding or comparing only happens after the transport reported success.
 * sendCameraControlCommand also performs the send itself through the given BleCommandSender, while
 * the other helpers work on a result the caller already holds.
 */
package com.torterex.wsdk.domain.camera.operation;

import android.util.Log;

import com.torterex.common.GPByteUtils;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandResult;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BlePacket;
import com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric;
import com.torterex.wsdk.domain.camera.network.dto.generic.ResponseGeneric;
import com.squareup.wire.ProtoAdapter;

import java.io.IOException;

public class CommandUtils {
    /**
     * Lets a caller judge success from the decoded message's content rather than from the
     * transport alone; parseResult skips this check when it is null.
     */
    public interface ExtraConditional<T> {
        boolean isSuccess(T data);
    }

    private static final String TAG = CommandUtils.class.getSimpleName();

    public static <U> CameraCommandResult<U> parseResult(BleCommandResult result, ProtoAdapter<U> adapter, ExtraConditional<U> extraConditional) {
        if (!result.IsSuccess) {
            Log.e(TAG, "parseResult: BLE command failed: ErrorCode=" + result.ErrorCode + ", ErrorMessage=" + result.ErrorMessage);
            return new CameraCommandResult<U>(result.ErrorMessage);
        } else {
            try {
                // Decodes the whole payload; malformed bytes raise IOException, which the catch
                // turns into a failure result after logging a hex dump of the payload.
                U deserializedData = adapter.decode(result.Data.getData());
                // With no conditional, any payload that decodes counts as success; with one, its
                // verdict sets the success flag, but the decoded data is attached either way, so a
                // caller can still inspect a rejected reply.
                return extraConditional == null
                        ? new CameraCommandResult<>(true, deserializedData)
                        : new CameraCommandResult<>(extraConditional.isSuccess(deserializedData), deserializedData);
            } catch (IOException e) {
                Log.e(TAG, "parseResult: Unable to parse command result: " + e.getLocalizedMessage() + ", result=" + GPByteUtils.dumpBytes(result.Data.getData()));
                return new CameraCommandResult<>("error parsing camera response: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Send control command and expect a status response
     */
    public static CameraCommandResult<Void> sendCameraControlCommand(BleCommandSender sender, String commandKey, byte[] command, byte[] expectedResponse, String commandErrorMessage) {
        // A command that GPByteUtils reports as empty is refused before anything is sent, and the
        // caller's description is put into the failure text.
        if (GPByteUtils.isEmpty(command)) {
            String errorMessage = "Invalid command: " + commandErrorMessage;
            Log.w(TAG, "sendCameraControlCommand:" + errorMessage);
            return new CameraCommandResult<>(errorMessage);
        }

        BleCommandResult bleCommandResult = sender.sendControlCommand(commandKey, command);
        if (!bleCommandResult.IsSuccess) {
            Log.w(TAG, "sendCameraControlCommand:" + bleCommandResult.ErrorMessage);
            return new CameraCommandResult<>(bleCommandResult.ErrorMessage);
        }

        byte[] data = (bleCommandResult.Data.getData());

        // Success needs an exact byte-for-byte match: with expected {2, 0}, a reply {2, 0}
        // succeeds and a reply {2, 4} falls to the error branch.
        if (GPByteUtils.bytesEqual(expectedResponse, data)) {
            Log.d(TAG, "Command successful: " + commandErrorMessage);
            return new CameraCommandResult<>(true);
        } else {
                String message;
                // A reply shorter than two bytes has no error byte to quote, so it is reported as
                // no response; otherwise the second byte is quoted, e.g. reply {2, 4} gives "error
                // code 4", and since Java bytes are signed, values above 127 print as negative
                // numbers.
                if (data == null || data.length < 2) {
                    message = "Error executing command" + commandErrorMessage + ": no response received.";
                } else {
                    message = "Error executing command " + commandErrorMessage + ": error code " + data[1];
                }

                Log.w(TAG, "sendControlCommand: " + message);
                Log.w(TAG, GPByteUtils.dumpBytes(data));
                    return new CameraCommandResult<>(message);
        }
    }

    /**
     * Returns an empty string on success so callers can use the text without checking the flag
     * first; on failure it joins the BLE error code and message.
     */
    public static String toCameraCommandResultErrorMessage(BleCommandResult bleCommandResult) {
        if (bleCommandResult.IsSuccess) {
            return "";
        } else {
            return "BLEError: " + bleCommandResult.ErrorCode + ": " + bleCommandResult.ErrorMessage;
        }
    }

    /**
     * Parses a ResponseGeneric protobuf from the BLE result
     */
    public static CameraCommandResult<Void> parseBleResultForResponseGeneric(BleCommandResult bleCommandResult, String debugCommandName) {
        Log.d(TAG, "parseBleResultForResponseGeneric:" + bleCommandResult.IsSuccess + ", " + bleCommandResult.ErrorCode);
        if (!bleCommandResult.IsSuccess) {
            Log.w(TAG, "parseBleResultForResponseGeneric: error " + bleCommandResult.ErrorMessage);
            return new CameraCommandResult<>(bleCommandResult.ErrorMessage);
        }

        final BlePacket packet = bleCommandResult.Data;
        // A missing packet leaves a null byte array, which is still handed to the decoder below.
        final byte[] resultData = packet == null ? null : packet.getData();
        ResponseGeneric result = null;
        try {
            result = ResponseGeneric.ADAPTER.decode(resultData);
        } catch (IOException e) {
            Log.e(TAG, "error processing protobuf response", e);
        }
        // result stays null when decoding threw, so that case and a decoder returning null both
        // end with the same parse-failure message naming debugCommandName.
        if (result == null) {
            Log.e(TAG, "Failed to receive protobuf response");
            return new CameraCommandResult<>("Unable to parse response for " + debugCommandName);
        }

        Log.d(TAG, "parseBleResultForResponseGeneric: response generic result=" + result.toString() + ", " + result.result);
        // Only RESULT_SUCCESS counts as success; any other status puts its numeric value and enum
        // name into the failure text.
        if (result.result == EnumResultGeneric.RESULT_SUCCESS) {
            return new CameraCommandResult<>(true);
        } else {
            return new CameraCommandResult<>("Command failed: error code " + result.result.getValue() + ": " + result.result.toString());
        }
    }
}
