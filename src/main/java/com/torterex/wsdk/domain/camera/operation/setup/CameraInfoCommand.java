/*
 * Gets the camera's info JSON in one of two ways: an HTTP fetch of "/info" on gpControl, or a
 * payload-free WSDK command over BLE that returns the JSON as the answer's data. Both paths pass
 * the bytes to parse, which builds a CameraHardwareInfo. Legacy cameras get the base class's
 * unsupported result.
 */
package com.torterex.wsdk.domain.camera.operation.setup;

import com.torterex.common.GPByteUtils;
import com.torterex.common.GPHttpUtil;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandResult;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the camera's model, firmware and Wi-Fi identity: the {"info": {...}} document of
 * /gp/gpControl/info, which BLE cameras send as the answer's data.
 */
public class CameraInfoCommand extends CameraCommandBase<CameraHardwareInfo> {

    static final int COMMAND_ID = 0x0C;
    static final int RESPONSE_ID = 0x8C;

    @Override
    public String getCommandKey() {
        return "GPCAMERA_INFO";
    }

    @Override
    public CameraCommandResult<CameraHardwareInfo> execute(GpControlHttpCommandSender sender) {
        try {
            HttpResponse<byte[]> response = sender.fetch("/info");
            // A response code that GPHttpUtil does not count as success becomes a failure naming
            // the code, such as "camera info: HTTP 404", and the body is not parsed.
            if (!GPHttpUtil.isSuccess(response.getResponseCode())) {
                return new CameraCommandResult<>("camera info: HTTP " + response.getResponseCode());
            }
            return parse(response.getBody());
        } catch (IOException e) {
            return new CameraCommandResult<>("camera info: " + e.getMessage());
        }
    }

    @Override
    public CameraCommandResult<CameraHardwareInfo> execute(BleCommandSender sender) {
        BleCommandResult result = sender.sendWsdkCommand(getCommandKey(), COMMAND_ID, GPByteUtils.EMPTY_BYTES, RESPONSE_ID);
        if (!result.IsSuccess) {
            return new CameraCommandResult<>(CommandUtils.toCameraCommandResultErrorMessage(result));
        }
        // The BLE answer's data bytes go straight to parse, the same path the HTTP body takes.
        return parse(result.Data.getData());
    }

    private CameraCommandResult<CameraHardwareInfo> parse(byte[] json) {
        // Only RuntimeExceptions from CameraHardwareInfo.newInstance are turned into a failure;
        // any other error propagates.
        try {
            return new CameraCommandResult<>(true, CameraHardwareInfo.newInstance(new ByteArrayInputStream(json)));
        } catch (RuntimeException e) {
            // not JSON, or no "info" object
            return new CameraCommandResult<>("camera info unreadable: " + e.getMessage());
        }
    }
}
