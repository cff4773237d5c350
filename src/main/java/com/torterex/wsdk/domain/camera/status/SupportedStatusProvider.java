package com.torterex.wsdk.domain.camera.status;

import android.util.SparseIntArray;

/**
 * The status ids each kind of updater can deliver, as keys of a SparseIntArray (the value is the
 * GpNetworkType code of the network that carries them: 1 BLE, 2 Wi-Fi).
 */
public class SupportedStatusProvider {

    /** StandardStatusCommand: battery, mode, storage and the other standard statuses. */
    static final int STANDARD_STATUS = 1;

    public static SparseIntArray createBleSupportedStatus() {
        SparseIntArray supported = new SparseIntArray();
        supported.put(STANDARD_STATUS, 1);
        return supported;
    }

    public static SparseIntArray createGpControlHttpSupportedStatus() {
        SparseIntArray supported = new SparseIntArray();
        supported.put(STANDARD_STATUS, 2);
        return supported;
    }
}
