/*
 * Turns a numeric connection state code into a readable name and never returns null.
 */
package com.torterex.wsdk.domain.camera.discover;

public class GpConnectionStateEnum
{
    public static String toString(int value)
    {
        String retVal;
        // Codes are sparse: only 1 to 8, 20 to 23 and 100 have names. Everything else, including 0
        // and negatives, goes to the default case, e.g. 42 gives "UNKNOWN_ERROR_42".
        switch (value)
        {
            case 1:
                retVal = "CONNECTING";
                break;
            case 2:
                retVal = "CONNECTED";
                break;
            case 3:
                retVal = "DISCONNECTED";
                break;
            case 4:
                retVal = "AUTH_ERROR";
                break;
            case 5:
                retVal = "TIMEOUT";
                break;
            case 6:
                retVal = "WIFI_PAIRING_ERROR";
                break;
            case 7:
                retVal = "WIFI_PAIRING_WRONG_PIN";
                break;
            case 8:
                retVal = "WIFI_CONFIG_NOT_AVAILABLE";
                break;
            case 20:
                retVal = "CONNECT_FAILED";
                break;
            case 21:
                retVal = "BLE_UNAVAILABLE";
                break;
            case 22:
                retVal = "BLE_PAIRING_ERROR";
                break;
            case 23:
                retVal = "BLE_CAMERA_NOT_FOUND";
                break;
            case 100:
                retVal = "INVALID_PARAMETERS";
                break;
            // The default has no break because it is the last label; a case added after it would
            // need one to avoid falling through.
            default:
                retVal = "UNKNOWN_ERROR_" + value;

        }
        return retVal;
    }
}
