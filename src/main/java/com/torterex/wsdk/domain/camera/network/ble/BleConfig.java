/*
 * Fixed timing values in milliseconds for BLE scanning, requests, finish delay and notification
 * enabling, plus a flag for logging camera address and name that returns false; BleCommandSender
 * reads getRequestTimeoutMs for setting writes.
 */
package com.torterex.wsdk.domain.camera.network.ble;

public class BleConfig {

    // TUNABLE BLE PERFORMANCE VALUES //////
    public static int getScanNotificationIntervalMs() {
        return 5000;
    }

    public static int getScanRestartIntervalMs() {
        return 6000;
    }

    public static int getRequestTimeoutMs() {
        return 5000;
    }

    public static int getFinishDelayMs() {
        return 2000;
    }

    public static int getEnableNotificationWaitMs() {
        return 3000;
    }
    ///////////////////////////////////////

    public static final boolean logCameraAddressAndName() {
        return false;
    }

}
