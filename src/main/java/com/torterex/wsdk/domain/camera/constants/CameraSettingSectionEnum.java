/*
 * Normalizes an incoming setting-group name to one of the ten public group constants, or to a
 * private fallback value when it matches none. toEnum is the only logic; the constants serve both
 * as switch labels and as the values handed back to callers.
 */
package com.torterex.wsdk.domain.camera.constants;

public class CameraSettingSectionEnum {

    public static final String GPCAMERA_GROUP_VIDEO = "GPCAMERA_GROUP_VIDEO";
    public static final String GPCAMERA_GROUP_PHOTO = "GPCAMERA_GROUP_PHOTO";
    public static final String GPCAMERA_GROUP_MULTI_SHOT = "GPCAMERA_GROUP_MULTI_SHOT";
    public static final String GPCAMERA_GROUP_BROADCAST = "GPCAMERA_GROUP_BROADCAST";
    public static final String GPCAMERA_GROUP_SETUP = "GPCAMERA_GROUP_SETUP";
    public static final String GPCAMERA_GROUP_WIRELESS_CONTROLS = "GPCAMERA_GROUP_WIRELESS_CONTROLS";
    public static final String GPCAMERA_GROUP_DELETE_ID = "GPCAMERA_GROUP_DELETE_ID";
    public static final String GPCAMERA_GROUP_CAMERA_INFO = "GPCAMERA_GROUP_CAMERA_INFO";
    public static final String GPCAMERA_GROUP_CONNECTIONS = "GPCAMERA_GROUP_CONNECTIONS";
    public static final String GPCAMERA_GROUP_CAMERA_STATUS = "GPCAMERA_GROUP_CAMERA_STATUS";
    /**
     * Private, so callers can't refer to the fallback by name and have to compare against the text
     * "UNKNOWN" itself.
     */
    private static final String UNKNOWN = "UNKNOWN";

    /**
     * Uses String.equals matching, so the result equals the input whenever the input is one of the
     * public names. A null argument throws NullPointerException from the switch, and any other
     * text, including lower-case variants, yields the fallback.
     */
    public static String toEnum(String value)
    {
        String retVal = UNKNOWN;

        switch (value)
        {
            case GPCAMERA_GROUP_VIDEO:
                // Assigns the class constant, not the argument, so the returned reference is the
                // interned literal and can be compared by reference with these fields.
                retVal = GPCAMERA_GROUP_VIDEO;
                break;
            case GPCAMERA_GROUP_PHOTO:
                retVal = GPCAMERA_GROUP_PHOTO;
                break;
            case GPCAMERA_GROUP_MULTI_SHOT:
                retVal = GPCAMERA_GROUP_MULTI_SHOT;
                break;
            case GPCAMERA_GROUP_BROADCAST:
                retVal = GPCAMERA_GROUP_BROADCAST;
                break;
            case GPCAMERA_GROUP_SETUP:
                retVal = GPCAMERA_GROUP_SETUP;
                break;
            case GPCAMERA_GROUP_DELETE_ID:
                retVal = GPCAMERA_GROUP_DELETE_ID;
                break;
            case GPCAMERA_GROUP_CAMERA_INFO:
                retVal = GPCAMERA_GROUP_CAMERA_INFO;
                break;
            case GPCAMERA_GROUP_CONNECTIONS:
                retVal = GPCAMERA_GROUP_CONNECTIONS;
                break;
            case GPCAMERA_GROUP_CAMERA_STATUS:
                retVal = GPCAMERA_GROUP_CAMERA_STATUS;
                break;
            case GPCAMERA_GROUP_WIRELESS_CONTROLS:
                retVal = GPCAMERA_GROUP_WIRELESS_CONTROLS;
                break;
        }

        return retVal;
    }
}
