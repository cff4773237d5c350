/*
 * Describes one camera for the rest of the SDK: hardware info, command-name map, supported
 * commands per network type, capabilities, mode mapper, buffering threshold, an optional legacy
 * setting map and parsed settings. The constructor stores what it is given and gives each instance
 * a random GUID. It also decides once whether Wi-Fi push status updates can be used, which needs
 * the push command in both the SDK's Wi-Fi command list and the camera's Wi-Fi set. Settings is
 * not set by either constructor and must be assigned afterwards. A shared EMPTY instance with
 * empty collections stands for no camera, and a static helper splits a dotted version string into
 * a model string and a GpVersion.
 */
package com.torterex.wsdk.domain.camera.connect.model;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.wsdk.domain.camera.CameraCapability;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.GpVersion;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.sender.CommandConfig;
import com.torterex.wsdk.domain.camera.setting.parser.SettingParser;
import com.torterex.wsdk.internal.GpConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Describes a camera: hardware info, command maps, supported commands per network,
 * capabilities, mode mapper and parsed settings.
 */

public class CameraDefinition {

    private static final String TAG = CameraDefinition.class.getSimpleName();

    /**
     * Random UUID made per instance, so two definitions built from identical data still have
     * different GUIDs.
     */
    private final String mCameraGuid;

    /**
     * Built once in the static block below; public and not final, so any caller can reassign it.
     */
    public static CameraDefinition EMPTY;

    /**
     * Null after construction until a caller assigns it; EMPTY gets the empty results built in the
     * static block.
     */
    public SettingParser.SettingParseResults Settings;

    private final ICameraModeMapper mCameraModeMapper;

    private final CameraHardwareInfo mCameraInfo;

    private final EnumSet<CameraCapability> mCapabilities;

    private final Map<String, String> mCommandMap;

    private final Map<String, String> mLegacySettingMap;

    /**
     * Computed once in the constructor from the Wi-Fi command sets, then read by
     * supportsWifiAsyncStatusUpdates.
     */
    private final boolean mSupportsWifiAsyncStatusUpdates;


    /**
     * Keyed by network type; a missing key is treated as an empty set by getSupportedCommands.
     */
    private final Map<GpNetworkType, Set<String>> mSupportedCommandMap;

    private final long mBufferingThreshold;

    /**
     * Gives EMPTY non-null settings so code reading EMPTY.Settings fields does not meet nulls.
     * Filters and Commands are mutable containers, unlike the two immutable lists, so writes
     * through them reach the one shared instance.
     */
    static
    {
        SettingParser.SettingParseResults emptySettings = new SettingParser.SettingParseResults();
        emptySettings.SettingsFlatList = Collections.emptyList();
        emptySettings.SettingSections = Collections.emptyList();
        emptySettings.Filters = new ArrayList<>();
        emptySettings.Commands = new ArrayMap<>();
        emptySettings.Modes = EnumSet.noneOf(CameraModes.class);

        // Uses the six-argument constructor, so EMPTY's legacy setting map is null, and its
        // hardware info comes from a builder with no fields set.
        EMPTY = new CameraDefinition(new CameraHardwareInfo.Builder().build(),
                new ArrayMap<String, String>(), new ArrayMap<GpNetworkType, Set<String>>(),
                EnumSet.noneOf(CameraCapability.class), ICameraModeMapper.EMPTY, 100000);
        EMPTY.Settings = emptySettings;
    }

    /**
     * Read once from GpConfiguration at class load; it only affects
     * supportsWifiAsyncStatusUpdates.
     */
    private static final boolean FORCE_ASYNC_HTTP_STATUS_UPDATER = GpConfiguration.getInstance().alwaysUseHttpAsyncStatusUpdater();


    /**
     * Only cameraInfo is checked; the maps, set and mapper are kept by reference, and
     * legacySettings may be null.
     */
    public CameraDefinition(CameraHardwareInfo cameraInfo,
                            Map<String, String> commandMap,
                            Map<GpNetworkType, Set<String>> supportedCommandMap,
                            EnumSet<CameraCapability> capabilities,
                            ICameraModeMapper cameraModeMapper, long bufferThreshold, Map<String, String> legacySettings)
    {
        if (cameraInfo == null)
        {
            throw new IllegalArgumentException("CameraInfo is a required field, can't be null");
        }

        this.mCameraGuid = UUID.randomUUID().toString();

        this.mLegacySettingMap = legacySettings;
        this.mCommandMap = commandMap;
        this.mSupportedCommandMap = supportedCommandMap;
        this.mCapabilities = capabilities;
        this.mCameraInfo = cameraInfo;
        this.mBufferingThreshold = bufferThreshold;
        this.mCameraModeMapper = cameraModeMapper;

        // supportedCommandMap must be non-null here because get is called on it; a map without a
        // WIFI key gives null, which makes the push check below false.
        Set<String> wifiSupportedCommands = supportedCommandMap.get(GpNetworkType.WIFI);
        Log.d(TAG, "WIFI SUPPORTED COMMANDS: " + wifiSupportedCommands);
        // Push notifications must be supported both by the SDK and by the camera
        this.mSupportsWifiAsyncStatusUpdates = wifiSupportedCommands != null && CommandConfig.getWifiSupportedCommands().contains("GPCAMERA_WIFI_PUSH_NOTIFICATION_ENABLED")
                && wifiSupportedCommands.contains("GPCAMERA_WIFI_PUSH_NOTIFICATION_ENABLED");

    }

    /**
     * Passes null as the legacy map, so getLegacySettingMap returns null for instances built this
     * way.
     */
    public CameraDefinition(CameraHardwareInfo cameraInfo,
                            Map<String, String> commandMap,
                            Map<GpNetworkType, Set<String>> supportedCommandMap,
                            EnumSet<CameraCapability> capabilities,
                            ICameraModeMapper cameraModeMapper, long bufferThreshold) {
        this(cameraInfo, commandMap, supportedCommandMap, capabilities, cameraModeMapper, bufferThreshold, null);
    }

    public String getCameraGuid()
    {
        return mCameraGuid;
    }

    public String getCameraFirmwareVersion()
    {
        // Returns an empty string rather than null when the hardware info has no firmware version.
        return (mCameraInfo != null && mCameraInfo.getFirmwareVersion() != null)?mCameraInfo.getFirmwareVersion():"";
    }

    public long getBufferingThreshold() {
        return mBufferingThreshold;
    }

    public CameraHardwareInfo getCameraInfo() {
        return mCameraInfo;
    }

    public EnumSet<CameraCapability> getCapabilities() {
        return mCapabilities;
    }

    public Map<String, String> getCommandMap() {
        return mCommandMap;
    }

    public ICameraModeMapper getCameraModeMapper() {
        return mCameraModeMapper;
    }

    public Set<String> getSupportedCommands(GpNetworkType netType)
    {
        // Returns the stored set itself when present, otherwise an immutable empty set, so callers
        // never get null.
        return mSupportedCommandMap != null && mSupportedCommandMap.get(netType) != null
                ? mSupportedCommandMap.get(netType) : Collections.<String> emptySet();
    }

    public Map<String, String> getLegacySettingMap() {
        return mLegacySettingMap;
    }

    public boolean supportsWifiAsyncStatusUpdates() {
        // && binds tighter than ?:, so this reads (flag && model == 19) ? true : stored value.
        // With the flag set and model 19 it returns true even if the camera lacks the push
        // command; in every other case it returns the constructor's result.
        return FORCE_ASYNC_HTTP_STATUS_UPDATER &&
                getCameraInfo().getModelNumber() == 19 ?
                true : mSupportsWifiAsyncStatusUpdates;
    }

    /**
     * Splits on literal dots ("[.]" is a regex class). For "X1.02.1.50.7" the parts are X1, 02, 1,
     * 50, 7, giving modelString "X1.02" and GpVersion(1, 50, 7). A fifth part is optional and
     * defaults to 0, parts beyond five are ignored, and null, empty or fewer-than-four-part input
     * returns null. A non-numeric version part makes parseInt throw NumberFormatException.
     */
    public static VersionParseResult parseCameraVersion(String rawVersion)
    {
        VersionParseResult result = null;

        if (!TextUtils.isEmpty(rawVersion))
        {
            String[] split = TextUtils.split(rawVersion,"[.]");

            if (split != null && split.length !=0 && split.length > 3)
            {
                result = new VersionParseResult();
                result.modelString = split[0] + "." + split[1];
                result.gpVersion = new GpVersion(
                        Integer.parseInt(split[2]),
                        Integer.parseInt(split[3]),
                        split.length>=5?Integer.parseInt(split[4]):0
                );
            }
        }

        return result;
    }

    /**
     * Plain holder filled by parseCameraVersion; both fields are set whenever an instance is
     * returned.
     */
    public static class VersionParseResult
    {
        public GpVersion gpVersion;
        public String modelString;
    }
}
