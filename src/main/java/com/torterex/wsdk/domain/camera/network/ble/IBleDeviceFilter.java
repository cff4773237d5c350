package com.torterex.wsdk.domain.camera.network.ble;

import java.util.List;
import java.util.UUID;

/**
 * Chooses the BLE advertisements a scan reports.
 */
public interface IBleDeviceFilter {

    /** The services a device must advertise to be scanned at all. */
    List<UUID> getSupportedServiceUUIDs();

    boolean accept(IBleScanResult scanResult);
}
