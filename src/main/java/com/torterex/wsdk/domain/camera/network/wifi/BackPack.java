package com.torterex.wsdk.domain.camera.network.wifi;

import com.torterex.common.GPByteUtils;

/**
 * The camera's Wi-Fi module ("backpack") as described by its bacpac/cv answer:
 * byte 0 the answer's status (0 ok), byte 1 the module's firmware version, byte 2 the camera
 * model number. Model numbers of 10 and above are gpControl cameras.
 */
public class BackPack {

    private final int mFirmwareVersion;
    private final int mModel;

    private BackPack(int firmwareVersion, int model) {
        mFirmwareVersion = firmwareVersion;
        mModel = model;
    }

    /**
     * @return null for an answer that is too short or carries an error status
     */
    static BackPack parse(byte[] bacpacCv) {
        if (bacpacCv == null || bacpacCv.length < 3 || bacpacCv[0] != 0) {
            return null;
        }
        return new BackPack(GPByteUtils.unsignedByteToInt(bacpacCv[1]), GPByteUtils.unsignedByteToInt(bacpacCv[2]));
    }

    public int getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public int getModel() {
        return mModel;
    }
}
