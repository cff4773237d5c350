package com.torterex.wsdk.domain.camera.network.ble;

import com.torterex.wsdk.domain.camera.discover.GpConnectionStateEnum;

/**
 * Names the SDK's BLE error codes (negative numbers, set by BleDevice, the GATT requests and the
 * command sender; positive ones are GpConnectionStateEnum codes) and tells which Android stack errors need a Bluetooth restart.
 */
class BleErrorEnum {

    static String getErrorString(int errorCode) {
        switch (errorCode) {
            case 0:
                return "SUCCESS";
            case -1:
                return "UNKNOWN_ERROR";
            case -200:
                return "NOT_CONNECTED";
            case -202:
                return "NO_RESPONSE";
            case -203:
                return "INVALID_RESPONSE";
            case -503:
                return "CONNECTION_CHANGE_PENDING";
            case -504:
                return "TIMEOUT";
            case -505:
                return "INTERRUPTED";
            case -900:
                return "DEVICE_NOT_FOUND";
            case -901:
                return "DEVICE_NOT_READY";
            case -902:
                return "BLUETOOTH_UNAVAILABLE";
            case -903:
                return "DEVICE_FINISHED";
            case -904:
                return "REQUEST_NOT_STARTED";
            case -905:
                return "GATT_OPERATION_FAILED";
            case -1100:
                return "SERVICE_DISCOVERY_FAILED";
            case -1101:
                return "CONNECT_FAILED";
            case -1102:
                return "PAIRING_FAILED";
            default:
                // positive codes are connection states
                return errorCode > 0 ? GpConnectionStateEnum.toString(errorCode) : "ERROR_" + errorCode;
        }
    }

    /**
     * GATT_ERROR (133) and GATT_FAILURE (257) leave the Android Bluetooth stack unusable until
     * Bluetooth is restarted.
     */
    static boolean isFatalStackError(int systemErrorCode) {
        return systemErrorCode == BleGattStatusCodeEnum.GATT_ERROR
                || systemErrorCode == BleGattStatusCodeEnum.GATT_FAILURE;
    }
}
