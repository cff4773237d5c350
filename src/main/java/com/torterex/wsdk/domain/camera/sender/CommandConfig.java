/*
 * Holds two fixed sets of command names, one for BLE and one for Wi-Fi, filled once in the static
 * initializer when the class loads and exposed through two getters. Each set is wrapped with
 * Collections.unmodifiableSet, and the HashSets behind the wrappers stay local to the initializer,
 * so contents cannot change after loading. Callers that call add or remove get
 * UnsupportedOperationException. Lookups are exact, case-sensitive string matches, and a name may
 * sit in both sets or in only one.
 */
package com.torterex.wsdk.domain.camera.sender;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CommandConfig {
    /**
     * Both fields are static final, so the initializer must assign each exactly once; the compiler
     * rejects any path that leaves one unassigned.
     */
    private static final Set<String> mSupportedCommandsBle;
    private static final Set<String> mSupportedCommandsWifi;

    /**
     * Returns the same read-only set on every call; HashSet iteration order is unspecified, so
     * callers should only test membership or iterate without relying on order.
     */
    public static Set<String> getBleSupportedCommands() {
        return mSupportedCommandsBle;
    }

    public static Set<String> getWifiSupportedCommands() {
        return mSupportedCommandsWifi;
    }

    static {
        // The sets are built as local mutable HashSets so that only the wrapped read-only views
        // reach the static fields.
        final Set<String> supportedCommandsBle = new HashSet<String>();
        final Set<String> supportedCommandsWifi = new HashSet<String>();

        //region BLE supported commands

        supportedCommandsBle.add("GPCAMERA_ANALYTICS_SET_CLIENT_INFO");

        // Names only in the BLE set are GPCAMERA_AP_CONTROL, the four CROSS_CLIENT entries,
        // GPCAMERA_GET_STATUS, both MEDIA_OFFLOAD entries and every NETWORK entry except
        // NETWORK_VERSION_ID.
        supportedCommandsBle.add("GPCAMERA_AP_CONTROL");

        supportedCommandsBle.add("GPCAMERA_BATTERY_LEVEL_ID");

        supportedCommandsBle.add("GPCAMERA_CHANGE_SETTING");

        supportedCommandsBle.add("GPCAMERA_CROSS_CLIENT_GET_ASSOCIATION_STATE");

        supportedCommandsBle.add("GPCAMERA_CROSS_CLIENT_GET_CLIENT_ID");

        supportedCommandsBle.add("GPCAMERA_CROSS_CLIENT_SET_ASSOCIATION_STATE");

        supportedCommandsBle.add("GPCAMERA_CROSS_CLIENT_SET_AUTH_CODE");

        // GPCAMERA_GET_STATUS and GPCAMERA_MEDIA_OFFLOAD_GET_STATUS are separate strings; a match
        // on one never implies the other.
        supportedCommandsBle.add("GPCAMERA_GET_STATUS");

        // Only reading the Wi-Fi config is listed here; both SET_WIFI_CONFIG names appear in the
        // Wi-Fi set alone.
        supportedCommandsBle.add("GPCAMERA_GET_WIFI_CONFIG");

        supportedCommandsBle.add("GPCAMERA_INFO");

        supportedCommandsBle.add("GPCAMERA_INFO_VERSION_ID");

        supportedCommandsBle.add("GPCAMERA_LOCATE_ID");

        supportedCommandsBle.add("GPCAMERA_MEDIA_OFFLOAD_ENABLE");

        supportedCommandsBle.add("GPCAMERA_MEDIA_OFFLOAD_GET_STATUS");

        supportedCommandsBle.add("GPCAMERA_MODE");

        supportedCommandsBle.add("GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT");

        // These NETWORK AP and capability names are BLE-only, so a Wi-Fi lookup of any of them
        // returns false.
        supportedCommandsBle.add("GPCAMERA_NETWORK_CONNECT_EXISTING_AP");

        supportedCommandsBle.add("GPCAMERA_NETWORK_CONNECT_NEW_AP");

        supportedCommandsBle.add("GPCAMERA_NETWORK_DELETE_AP");

        supportedCommandsBle.add("GPCAMERA_NETWORK_GET_AP_LIST");

        supportedCommandsBle.add("GPCAMERA_NETWORK_GET_CAPABILITIES");

        supportedCommandsBle.add("GPCAMERA_NETWORK_START_AP_SCAN");

        // NETWORK_VERSION_ID is the only NETWORK name present in both sets.
        supportedCommandsBle.add("GPCAMERA_NETWORK_VERSION_ID");

        supportedCommandsBle.add("GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT");

        supportedCommandsBle.add("GPCAMERA_POWER_ID");

        supportedCommandsBle.add("GPCAMERA_SDCARD_CAPACITY_ID");

        supportedCommandsBle.add("GPCAMERA_SET_DATE_AND_TIME_ID");

        supportedCommandsBle.add("GPCAMERA_SHUTTER");

        supportedCommandsBle.add("GPCAMERA_SLEEP");

        supportedCommandsBle.add("GPCAMERA_SUBMODE");

        supportedCommandsBle.add("GPCAMERA_TAG_MOMENT");

        supportedCommandsBle.add("GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT");

        supportedCommandsBle.add("GPCAMERA_WIRELESS_GET_POWER_POLICY");

        supportedCommandsBle.add("GPCAMERA_WIRELESS_PAIRING_COMPLETE");

        supportedCommandsBle.add("GPCAMERA_WIRELESS_SET_POWER_POLICY");
        // LOCAL_INIT_CAMERA appears in both sets, while LOCAL_WIFI is added only to the Wi-Fi set.
        supportedCommandsBle.add("LOCAL_INIT_CAMERA");

        // The BLE set is wrapped before any Wi-Fi name is added, and nothing is added to it after
        // this line.
        mSupportedCommandsBle = Collections.unmodifiableSet(supportedCommandsBle);

        //endregion

        //region wifi supported commands

        supportedCommandsWifi.add("GPCAMERA_ANALYTICS_FILE_CLEAR");

        // The two sets are independent, so names shared with BLE are added again here; a name in
        // one set tells nothing about the other.
        supportedCommandsWifi.add("GPCAMERA_ANALYTICS_FILE_GET");

        supportedCommandsWifi.add("GPCAMERA_ANALYTICS_SET_CLIENT_INFO");

        supportedCommandsWifi.add("GPCAMERA_BATTERY_LEVEL_ID");

        supportedCommandsWifi.add("GPCAMERA_CANCEL_PAIR_WIRELESS_ID");

        supportedCommandsWifi.add("GPCAMERA_CANCEL_PAIR_WIRELESS_REMOTE_ID");

        supportedCommandsWifi.add("GPCAMERA_CHANGE_SETTING");

        supportedCommandsWifi.add("GPCAMERA_DELETE_ALL_FILES_ID");

        supportedCommandsWifi.add("GPCAMERA_DELETE_FILE_GROUP");

        supportedCommandsWifi.add("GPCAMERA_DELETE_FILE_ID");

        // Versioned names such as DELETE_FILE_ID and DELETE_FILE_ID_V2 are separate entries, so
        // support for one version does not cover another and each new version needs its own add.
        supportedCommandsWifi.add("GPCAMERA_DELETE_FILE_ID_V2");

        supportedCommandsWifi.add("GPCAMERA_DELETE_LAST_FILE_ID");

        supportedCommandsWifi.add("GPCAMERA_EXPOSURE_SELECT_RESET");

        supportedCommandsWifi.add("GPCAMERA_EXPOSURE_SELECT_SET");

        supportedCommandsWifi.add("GPCAMERA_FACTORY_RESET");

        supportedCommandsWifi.add("GPCAMERA_FWUPDATE_DOWNLOAD_CANCEL");

        supportedCommandsWifi.add("GPCAMERA_FWUPDATE_DOWNLOAD_DONE");

        supportedCommandsWifi.add("GPCAMERA_FWUPDATE_DOWNLOAD_FILE");

        supportedCommandsWifi.add("GPCAMERA_FWUPDATE_DOWNLOAD_START");

        supportedCommandsWifi.add("GPCAMERA_GENERIC");

        supportedCommandsWifi.add("GPCAMERA_GET_WIFI_CONFIG");

        supportedCommandsWifi.add("GPCAMERA_HILIGHT_ADD_PHOTO_MOMENT");

        supportedCommandsWifi.add("GPCAMERA_HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT");

        supportedCommandsWifi.add("GPCAMERA_HILIGHT_REMOVE_PHOTO_MOMENT");

        supportedCommandsWifi.add("GPCAMERA_HILIGHT_REMOVE_VIDEO_PLAYBACK_MOMENT");

        supportedCommandsWifi.add("GPCAMERA_INFO");

        supportedCommandsWifi.add("GPCAMERA_INFO_NAME_ID");

        supportedCommandsWifi.add("GPCAMERA_INFO_VERSION_ID");

        supportedCommandsWifi.add("GPCAMERA_LOCATE_ID");

        // Only the MEDIA_LIST and MEDIA_METADATA versions written here match; any other suffix
        // tests false.
        supportedCommandsWifi.add("GPCAMERA_MEDIA_LIST");

        supportedCommandsWifi.add("GPCAMERA_MEDIA_LIST_V2");

        supportedCommandsWifi.add("GPCAMERA_MEDIA_LIST_V4");

        supportedCommandsWifi.add("GPCAMERA_MEDIA_METADATA");

        supportedCommandsWifi.add("GPCAMERA_MEDIA_METADATA_V4");

        supportedCommandsWifi.add("GPCAMERA_MODE");

        supportedCommandsWifi.add("GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT");

        supportedCommandsWifi.add("GPCAMERA_NETWORK_NAME_ID");

        supportedCommandsWifi.add("GPCAMERA_NETWORK_VERSION_ID");

        supportedCommandsWifi.add("GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT");

        supportedCommandsWifi.add("GPCAMERA_POWER_ID");

        // Each of the five PREVIEW names is listed on its own, and none of them is in the BLE set.
        supportedCommandsWifi.add("GPCAMERA_PREVIEW");

        supportedCommandsWifi.add("GPCAMERA_PREVIEW_ENABLED");

        supportedCommandsWifi.add("GPCAMERA_PREVIEW_LEGACY");

        supportedCommandsWifi.add("GPCAMERA_PREVIEW_V2");

        supportedCommandsWifi.add("GPCAMERA_PREVIEW_V3");

        supportedCommandsWifi.add("GPCAMERA_RC_PAIR");

        supportedCommandsWifi.add("GPCAMERA_SDCARD_CAPACITY_ID");

        // Every SENSOR name is Wi-Fi only.
        supportedCommandsWifi.add("GPCAMERA_SENSOR_GET_AUTOCONNECT");

        supportedCommandsWifi.add("GPCAMERA_SENSOR_GET_PAIR_STATUS");

        supportedCommandsWifi.add("GPCAMERA_SENSOR_GET_SCAN_RESULTS");

        supportedCommandsWifi.add("GPCAMERA_SENSOR_PAIRING_AVAILABLE");

        supportedCommandsWifi.add("GPCAMERA_SENSOR_PAIR_START");

        supportedCommandsWifi.add("GPCAMERA_SENSOR_PAIR_STOP");

        supportedCommandsWifi.add("GPCAMERA_SENSOR_SCAN");

        supportedCommandsWifi.add("GPCAMERA_SENSOR_SET_AUTOCONNECT");

        supportedCommandsWifi.add("GPCAMERA_SENSOR_SET_PAIRING_PHASE");

        supportedCommandsWifi.add("GPCAMERA_SENSOR_WHITELIST");

        supportedCommandsWifi.add("GPCAMERA_SENSOR_WHITELIST_CONFIGURE");

        supportedCommandsWifi.add("GPCAMERA_SENSOR_WHITELIST_DEVICE_INFO");

        supportedCommandsWifi.add("GPCAMERA_SENSOR_WHITELIST_REMOVE");

        supportedCommandsWifi.add("GPCAMERA_SESSION_LIST");

        supportedCommandsWifi.add("GPCAMERA_SET_DATE_AND_TIME_ID");

        supportedCommandsWifi.add("GPCAMERA_SET_WIFI_CONFIG");

        supportedCommandsWifi.add("GPCAMERA_SET_WIFI_CONFIG_V2");

        supportedCommandsWifi.add("GPCAMERA_SHUTTER");

        supportedCommandsWifi.add("GPCAMERA_SLEEP");

        // The SSID names are Wi-Fi only, unlike the NETWORK AP names in the BLE set.
        supportedCommandsWifi.add("GPCAMERA_SSID_DELETE");

        supportedCommandsWifi.add("GPCAMERA_SSID_LIST");

        supportedCommandsWifi.add("GPCAMERA_SSID_SAVE");

        supportedCommandsWifi.add("GPCAMERA_SSID_SCAN");

        supportedCommandsWifi.add("GPCAMERA_SSID_SELECT");

        supportedCommandsWifi.add("GPCAMERA_SUBMODE");

        supportedCommandsWifi.add("GPCAMERA_TAG_MOMENT");

        supportedCommandsWifi.add("GPCAMERA_USE_CURRENT_WIRELESS_REMOTE_ID");

        supportedCommandsWifi.add("GPCAMERA_USE_NEW_WIRELESS_REMOTE_ID");

        supportedCommandsWifi.add("GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT");

        supportedCommandsWifi.add("GPCAMERA_WIFI_BACPAC_BATTERY_LEVEL_ID");

        supportedCommandsWifi.add("GPCAMERA_WIFI_RESET_MODULE");

        supportedCommandsWifi.add("GPCAMERA_WIRELESS_GET_POWER_POLICY");

        supportedCommandsWifi.add("GPCAMERA_WIRELESS_PAIRING_COMPLETE");

        supportedCommandsWifi.add("GPCAMERA_WIRELESS_SET_POWER_POLICY");
        supportedCommandsWifi.add("LOCAL_INIT_CAMERA");
        supportedCommandsWifi.add("LOCAL_WIFI");

        // The GPAERIAL names are the only entries without a GPCAMERA or LOCAL prefix, and they
        // appear only in the Wi-Fi set.
        supportedCommandsWifi.add("GPAERIAL_DETECT");
        supportedCommandsWifi.add("GPAERIAL_GET_CURRENT_STATUS");
        supportedCommandsWifi.add("GPAERIAL_IDLE_SHUTDOWN");
        supportedCommandsWifi.add("GPAERIAL_SET_ROI");
        supportedCommandsWifi.add("GPAERIAL_TRACK");

        // The Wi-Fi set is assigned last, after all its adds, so the published view is complete
        // once class loading ends.
        mSupportedCommandsWifi = Collections.unmodifiableSet(supportedCommandsWifi);

        //endregion
    }
}
