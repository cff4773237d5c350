/*
 * Sends a WSDK command over BLE with no payload and parses the two length-prefixed strings from
 * the answer into a WifiConfig. A failed send keeps CommandUtils' error text. Every other
 * transport falls through to the base class's unsupported result.
 */
package com.torterex.wsdk.domain.camera.operation.setting;

import com.torterex.common.GPByteUtils;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandResult;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;
import com.torterex.wsdk.domain.camera.operation.setting.model.WifiConfig;

/**
 * Reads the camera's Wi-Fi access point name and password over BLE, so the phone can join it.
 * The answer is [ssid length][ssid][password length][password], UTF-8.
 */
public class GetWifiConfigCommand extends CameraCommandBase<WifiConfig> {

    static final int COMMAND_ID = 0x0B;
    static final int RESPONSE_ID = 0x8B;

    @Override
    public String getCommandKey() {
        return "GPCAMERA_GET_WIFI_CONFIG";
    }

    @Override
    public CameraCommandResult<WifiConfig> execute(BleCommandSender sender) {
        BleCommandResult result = sender.sendWsdkCommand(getCommandKey(), COMMAND_ID, GPByteUtils.EMPTY_BYTES, RESPONSE_ID);
        if (!result.IsSuccess) {
            return new CameraCommandResult<>(CommandUtils.toCameraCommandResultErrorMessage(result));
        }
        byte[] data = result.Data.getData();
        // The first byte, read unsigned (0 to 255), is the SSID length; empty data gives -1 so the
        // guard below rejects it.
        int ssidLength = data.length > 0 ? GPByteUtils.unsignedByteToInt(data[0]) : -1;
        int pwdOffset = 1 + ssidLength;
        // The guard rejects data that is empty, whose password-length byte lies past the end, or
        // whose password overruns the array. Example: [3,'a','b','c',2,'x','y'] has length 7. The
        // SSID length is 3, pwdOffset is 4 (less than 7), and 4+1+2=7 does not exceed 7, so the
        // data passes.
        if (ssidLength < 0 || pwdOffset >= data.length
                || pwdOffset + 1 + GPByteUtils.unsignedByteToInt(data[pwdOffset]) > data.length) {
            return new CameraCommandResult<>("Invalid Wi-Fi config: " + GPByteUtils.toByteString(data, ":"));
        }
        // The SSID starts right after its length byte. The password starts right after its own
        // length byte at pwdOffset.
        String ssid = GPByteUtils.getStringFromBytes(data, 1, ssidLength, "");
        String pwd = GPByteUtils.getStringFromBytes(data, pwdOffset + 1, GPByteUtils.unsignedByteToInt(data[pwdOffset]), "");
        return new CameraCommandResult<>(true, new WifiConfig(ssid, pwd));
    }
}
