/*
 * Enumerates unknown, BLE and Wi-Fi network types, each with an integer code.
 */
package com.torterex.wsdk.domain.camera;

public enum GpNetworkType {
    UNKNOWN(0x00),
    BLE(0x01),
    WIFI(0x02);
    private final int mNetworkType;

    GpNetworkType(int type) {
        mNetworkType = type;
    }
}
