package com.torterex.wsdk.domain.camera.operation.setup;

import android.net.Uri;

import com.torterex.common.GPHttpUtil;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandResult;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Tells the camera that pairing with this phone ended, and how; the camera then leaves pairing
 * mode and lists the phone under its name. The result carries the camera's answer.
 */
public class PairingCompleteCommand extends CameraCommandBase<byte[]> {

    /** Wireless management command (BLE, GoProCM service). */
    static final int COMMAND_ID = 0x01;
    static final int RESPONSE_ID = 0x81;

    private final boolean mSuccess;
    private final String mDeviceName;

    public PairingCompleteCommand(boolean success, String deviceName) {
        mSuccess = success;
        mDeviceName = deviceName == null ? "" : deviceName;
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_WIRELESS_PAIRING_COMPLETE";
    }

    @Override
    public CameraCommandResult<byte[]> execute(GpControlHttpCommandSender sender) {
        try {
            HttpResponse<byte[]> response = sender.fetch("/command/wireless/pair/complete?success="
                    + (mSuccess ? 1 : 0) + "&deviceName=" + Uri.encode(mDeviceName));
            return new CameraCommandResult<>(GPHttpUtil.isSuccess(response.getResponseCode()), response.getBody());
        } catch (IOException e) {
            return new CameraCommandResult<>("pairing complete: " + e.getMessage());
        }
    }

    /**
     * Request data: [1 or 0 for success] then the phone's name in UTF-8; the camera answers with
     * a ResponseGeneric.
     */
    @Override
    public CameraCommandResult<byte[]> execute(BleCommandSender sender) {
        byte[] name = mDeviceName.getBytes(Charset.forName("UTF-8"));
        byte[] request = new byte[1 + name.length];
        request[0] = (byte) (mSuccess ? 1 : 0);
        System.arraycopy(name, 0, request, 1, name.length);
        BleCommandResult result = sender.sendWirelessManagementCommand(getCommandKey(), COMMAND_ID, request, RESPONSE_ID);
        CameraCommandResult<Void> response = CommandUtils.parseBleResultForResponseGeneric(result, getCommandKey());
        return response.isSuccess()
                ? new CameraCommandResult<>(true, result.Data.getData())
                : new CameraCommandResult<byte[]>(response.getErrorMessage());
    }
}
