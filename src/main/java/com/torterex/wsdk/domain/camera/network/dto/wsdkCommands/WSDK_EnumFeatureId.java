package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.WireEnum;

/**
 * Feature ids of the protobuf commands sent on the GoProCP command characteristic. They are 240
 * and above, apart from the ids that open status and setting notifications.
 */
public enum WSDK_EnumFeatureId implements WireEnum {
    WSDK_FID_COMMAND_HIGH(0xF1);

    private final int value;

    WSDK_EnumFeatureId(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
