package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

/**
 * Answers the camera's IP address on its Wi-Fi network; nothing is sent to the camera.
 */
public class IpAddressLookupCommand extends CameraCommandBase<String> {

    @Override
    public String getCommandKey() {
        return "LOCAL_WIFI";
    }

    @Override
    public CameraCommandResult<String> execute(GpControlHttpCommandSender sender) {
        return new CameraCommandResult<>(true, sender.getIpAddress());
    }

    @Override
    public CameraCommandResult<String> execute(LegacyCameraCommandSender sender) {
        return new CameraCommandResult<>(true, sender.getIpAddress());
    }
}
