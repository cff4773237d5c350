package com.torterex.wsdk.domain.camera.network.ble;

/**
 * Names the GATT status codes that BluetoothGattCallback#onConnectionStateChange reports.
 */
class BleGattStatusCodeEnum {

    static final int GATT_SUCCESS = 0;
    static final int GATT_CONN_TIMEOUT = 8;
    static final int GATT_CONN_TERMINATE_PEER_USER = 19;
    static final int GATT_CONN_TERMINATE_LOCAL_HOST = 22;
    static final int GATT_CONN_FAIL_ESTABLISH = 62;
    static final int GATT_ERROR = 133;
    static final int GATT_FAILURE = 257;

    static String getConnectedStatusString(int status) {
        return status == GATT_SUCCESS ? "GATT_SUCCESS" : getStatusName(status);
    }

    /**
     * On a disconnection, status 0 means the app itself closed the link.
     */
    static String getDisconnectedStatusString(int status) {
        return status == GATT_SUCCESS ? "DISCONNECTED_BY_REQUEST" : getStatusName(status);
    }

    /** The camera closed the link, e.g. it was switched off. */
    static boolean isDisconnectedByRemote(int status) {
        return status == GATT_CONN_TERMINATE_PEER_USER;
    }

    /** The phone closed the link on purpose. */
    static boolean isDisconnectedLocally(int status) {
        return status == GATT_SUCCESS || status == GATT_CONN_TERMINATE_LOCAL_HOST;
    }

    private static String getStatusName(int status) {
        switch (status) {
            case GATT_CONN_TIMEOUT:
                return "GATT_CONN_TIMEOUT";
            case GATT_CONN_TERMINATE_PEER_USER:
                return "GATT_CONN_TERMINATE_PEER_USER";
            case GATT_CONN_TERMINATE_LOCAL_HOST:
                return "GATT_CONN_TERMINATE_LOCAL_HOST";
            case GATT_CONN_FAIL_ESTABLISH:
                return "GATT_CONN_FAIL_ESTABLISH";
            case GATT_ERROR:
                return "GATT_ERROR";
            case GATT_FAILURE:
                return "GATT_FAILURE";
            default:
                return "GATT_STATUS_" + status;
        }
    }
}
