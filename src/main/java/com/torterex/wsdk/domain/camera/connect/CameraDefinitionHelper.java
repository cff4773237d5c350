/*
 * Builds CameraDefinition objects from a camera's settings description, supplied either as a JSON
 * stream or as a decoded Settings proto. It also caches settings bytes per firmware version.
 * Parsing fills a command-id-to-URL map and per-transport (BLE and WIFI) command sets. The private
 * createCameraDefinition then may swap in a bundled raw resource with a higher version, adds
 * capabilities and default commands, and builds the hardware info. NeedsRetryException signals
 * that parsing produced nothing or that camera info is missing. Gzip helpers decompress a payload
 * that begins at an offset, and each cache call opens, uses and finishes its own
 * SettingsJsonCache.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.JsonParseException;
import com.torterex.common.GPByteUtils;
import com.torterex.common.GPNumberUtil;
import com.torterex.common.GPStreamUtil;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.CameraCapability;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.network.ble.BluetoothEnabler;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;
import com.torterex.wsdk.domain.camera.setting.cache.SettingsJsonCache;
import com.torterex.wsdk.domain.camera.setting.parser.GsonSettingModels;
import com.torterex.wsdk.domain.camera.setting.parser.SettingParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Contains methods used to construct a {@link CameraDefinition}
 */
class CameraDefinitionHelper {

    public static final String TAG = CameraDefinitionHelper.class.getSimpleName();

    /**
     * Thrown with no message when parse results or camera info are absent, so callers can try
     * again.
     */
    public static class NeedsRetryException extends Exception { }

    /**
     * Decompresses from offset to the end of the array in 2000-byte reads. A read error mid-stream
     * is logged and the bytes gathered so far are returned. If the stream could not be opened,
     * GPByteUtils.EMPTY_BYTES is returned instead.
     */
    public byte[] getUncompressedBytes(byte[] gzippedBytes, int offset) {
        GZIPInputStream gzipStream = getUncompressedStream(gzippedBytes, offset);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (gzipStream != null) {
            byte[] buffer = new byte[2000];
            int count;
            try {
                // read returns -1 at end of stream; a zero count writes nothing and the loop
                // continues.
                while ((count = gzipStream.read(buffer)) >= 0) {
                    bos.write(buffer, 0, count);
                }
            } catch (IOException ie) {
                Log.w(TAG, "getUncompressedBytes: unable to read uncompressed settings.json", ie);
            }
            GPStreamUtil.closeQuietly(gzipStream);
            GPStreamUtil.closeQuietly(bos);
            return bos.toByteArray();
        }
        return GPByteUtils.EMPTY_BYTES;
    }

    public GZIPInputStream getUncompressedStream(byte[] gzippedSettingsBytes, int offset) {
        GZIPInputStream gzipStream = null;

        try {
            // The GZIPInputStream constructor reads the gzip header at once, so a bad header or
            // too few bytes after offset fails here. Every Throwable is caught, and the method
            // then returns null.
            gzipStream = new GZIPInputStream(new ByteArrayInputStream(gzippedSettingsBytes, offset, gzippedSettingsBytes.length-offset));
        } catch (Throwable t) {
            Log.w(TAG, "getUncompressedStream: error", t);
        }

        return gzipStream;
    }

    /**
     * Opens, reads and finishes the cache within the call, so no cache handle outlives the method.
     */
    public byte[] getCachedSettingsProto(Context context, String firmwareVersion) {
        SettingsJsonCache cache = new SettingsJsonCache(context);
        cache.init(true);
        byte[] settingsBytes = cache.getJson(firmwareVersion);
        cache.finish();
        return settingsBytes;
    }

    /**
     * @param serializedSettingsProto serialized settings.proto bytes, gzipped if {@code gzipped} is set
     * @return always true
     */
    public boolean saveCachedSettingsProto(Context context, String firmwareVersion, byte[] serializedSettingsProto, int offset, boolean gzipped) {
        Log.d(TAG, "saveCachedSettingsProto: firmwareVersion="+firmwareVersion);
        final byte[] bytesToSave;
        // offset only matters for the gzipped branch; uncompressed input is stored whole and
        // offset is ignored.
        if (gzipped) {
            bytesToSave = getUncompressedBytes(serializedSettingsProto, offset);
        } else {
            bytesToSave = serializedSettingsProto;
        }
        SettingsJsonCache cache = new SettingsJsonCache(context);
        cache.init(false);
        cache.createOrUpdateJson(firmwareVersion, bytesToSave);
        cache.finish();
        return true;
    }

    public void saveCachedSettingsProto(Context context, String firmwareVersion, InputStream json) {
        try {
            // The JSON becomes a Settings proto whose encoded bytes are cached uncompressed from
            // offset 0; only JsonParseException is caught.
            GsonSettingModels.GsonSettingResponse response = GsonSettingModels.GsonSettingResponse.newInstance(json);
            Settings settings = response.toProto();

            saveCachedSettingsProto(context, firmwareVersion, settings.encode(), 0, false);
        } catch (JsonParseException je) {
            Log.w(TAG, "saveCachedSettingsProto: error saving settings.json to cache", je);
        }
    }

    /**
     * Gets the major and minor version values from a parse settings.json result.
     *
     * @param settingsVersion value from the settings.json result after getting parsed by {@link SettingParser}
     * @return a pair containing major and minor versions.
     */
    private Pair<Integer, Integer> getMajorMinorVersions(float settingsVersion) {
        Pair<Integer, Integer> versionPair;
        // Float.toString gives e.g. "2.1" for 2.1f, which splits to (2, 1); 4.0f gives "4.0", so
        // (4, 0). The minor is the whole fractional digit string: 2.12f gives (2, 12), while 2.10f
        // prints as "2.1" and gives (2, 1).
        String version = Float.toString(settingsVersion);

        // check for no min num
        if (version.indexOf(".") == -1) {
            versionPair = new Pair<>((int)settingsVersion, 0);
        } else {
            // parse minor version
            String vSplit[] = TextUtils.split(version, "\\.");
            int major = GPNumberUtil.tryParseInt(vSplit[0], (int)settingsVersion);
            int minor = GPNumberUtil.tryParseInt(vSplit[1], 0);
            versionPair = new Pair<>(major, minor);
        }

        return versionPair;
    }

    /**
     * Get the local resource for the settings.json for the given model and versions.
     * The use of this local JSON is to add in camera definition information that didn't exist at the time
     * of release.
     *
     * @param modelString  model of the camera
     * @param majorVersion major version at time of release
     * @param minorVersion minor version at time of release
     * @return 0 if no local matching settings.json, non-zero R.raw.json_resource_id if found.
     */
    private int getJsonResourceId(String modelString, int majorVersion, int minorVersion) {
        // Model strings must match exactly, and 0 means no bundled file. For example, HD3.22 at
        // version 2.1 has minor 1 < 2 and picks hd3_22_2_2_settings, while version 2.2 returns 0.
        int jsonResourceId = 0;
        if (modelString.equals("HD4.01")) {
            switch(majorVersion) {
                case 1:
                    jsonResourceId = R.raw.hd4_01_1_settings;
                    break;
            }
        } else if (modelString.equals("HD4.02")) {
            switch (majorVersion) {
                case 1:
                    jsonResourceId = R.raw.hd4_02_1_settings;
                    break;
                case 4:
                    Log.d(TAG, "getJsonResourceId: hd4_02_4_settings");
                    jsonResourceId = R.raw.hd4_02_4_settings;
                    break;
                case 5:
                    Log.d(TAG, "getJsonResourceId: hd4_02_5_settings");
                    jsonResourceId = R.raw.hd4_02_5_settings;
                    break;
            }
        } else if (modelString.equals("HD3.22")) {
            switch (majorVersion) {
                case 2:
                    if (minorVersion < 2) {
                        jsonResourceId = R.raw.hd3_22_2_2_settings;
                    }
                    break;
            }
        } else if (modelString.equals("HX1.01")) {
            switch (majorVersion) {
                case 2:
                    if (minorVersion < 1) {
                        jsonResourceId = R.raw.hx1_01_2_1_settings;
                    }
                    break;
            }
        } else if (modelString.equals("HD3.21")) {
            switch (majorVersion) {
                case 2:
                    if (minorVersion < 1) {
                        jsonResourceId = R.raw.hd3_21_2_1_settings;
                    }
                    break;
            }
        }

        return jsonResourceId;
    }

    public CameraDefinition createCameraDefinition(final Context context, InputStream json, ILabelLookup labelLookup) throws NeedsRetryException {
        // Passes no fallback camera info, so JSON lacking its own camera info throws
        // NeedsRetryException.
        return createCameraDefinition(context, json, labelLookup, null);
    }

    public CameraDefinition createCameraDefinition(final Context context, InputStream json, ILabelLookup labelLookup, GsonSettingModels.CameraInfo cameraInfo) throws NeedsRetryException {
        Map<String, String> commandUrlsById = new ArrayMap<>();
        Map<GpNetworkType, Set<String>> supportedCameraCommands = new ArrayMap<>();
        // Both transports start with empty sets so the parser and the later get(...).size() checks
        // find a set for each.
        supportedCameraCommands.put(GpNetworkType.BLE, new HashSet<String>());
        supportedCameraCommands.put(GpNetworkType.WIFI, new HashSet<String>());

        SettingParser.SettingParseResults settings = null;
        try {
            SettingParser parser = new SettingParser(labelLookup);
            // The parser fills commandUrlsById and supportedCameraCommands as side effects besides
            // returning results.
            settings = parser.parseSettingSections(json, commandUrlsById, supportedCameraCommands);
        } catch (JsonParseException exception) {
            Log.w(TAG, "createCameraDefinition: json parse exception", exception);
        }

        if (settings == null) {
            Log.w(TAG, "createCameraDefinition: error parsing settings.json setting sections");
            throw new NeedsRetryException();
        } else if (settings.CameraInfo == null) {
            if (cameraInfo == null) {
                Log.w(TAG, "createCameraDefinition: camera info not set");
                throw new NeedsRetryException();
            } else {
                // The caller's camera info is used only when the parsed JSON has none of its own.
                settings.CameraInfo = cameraInfo;
            }
        }
        // null is passed because any fallback camera info has already been merged above.
        return createCameraDefinition(context, settings, commandUrlsById, supportedCameraCommands, labelLookup, null);
    }

    public CameraDefinition createCameraDefinition(final Context context, Settings settings, ILabelLookup labelLookup, GsonSettingModels.CameraInfo cameraInfo ) throws NeedsRetryException {
        Map<String, String> commandUrlsById = new ArrayMap<>();
        Map<GpNetworkType, Set<String>> supportedCameraCommands = new ArrayMap<>();
        supportedCameraCommands.put(GpNetworkType.BLE, new HashSet<String>());
        supportedCameraCommands.put(GpNetworkType.WIFI, new HashSet<String>());

        SettingParser parser = new SettingParser(labelLookup);
        // Unlike the stream overload, this one does not catch JsonParseException, so parser
        // exceptions reach the caller.
        SettingParser.SettingParseResults parseResults = parser.parseSettingSections(settings, commandUrlsById, supportedCameraCommands);
        return createCameraDefinition(context, parseResults, commandUrlsById, supportedCameraCommands, labelLookup, cameraInfo);
    }

    private CameraDefinition createCameraDefinition(final Context context, SettingParser.SettingParseResults parseResults,
                                                    Map<String, String> commandUrlsById,
                                                    Map<GpNetworkType, Set<String>> supportedCameraCommands,
                                                    ILabelLookup labelLookup,
                                                    GsonSettingModels.CameraInfo cameraInfo) throws NeedsRetryException {

        SettingParser.SettingParseResults settings = parseResults;
        // synopsis
        // --------
        // locally we might have a more complete JSON than the one in the camera
        // we parse our local to see if it's more "recent", which means it's more up to date
        // than the one we currently have because of the current model/major_version/minor_version
        // we are using to compare
        if (settings == null) {
            Log.e(TAG, "createCameraDefinition: settings is null");
            throw new NeedsRetryException();
        } else if (settings.CameraInfo == null) {
            if (cameraInfo == null) {
                throw new NeedsRetryException();
            } else {
                settings.CameraInfo = cameraInfo;
            }
        }

        // The model string comes from parsing the firmware version, which is why camera info must
        // be present first.
        String modelString = CameraDefinition.parseCameraVersion(settings.CameraInfo.firmware_version).modelString;
        Pair<Integer, Integer> majorMinor = getMajorMinorVersions(settings.Version);

        // Both getMajorMinorVersions and getJsonResourceId key off the camera's own settings
        // Version, not the local file's.
        int localJsonResourceId = getJsonResourceId(modelString, majorMinor.first, majorMinor.second);
        if (localJsonResourceId > 0) {
            Log.d(TAG, "createCameraDefinition: loading camera definition locally for "+settings.CameraInfo.firmware_version);
            InputStream localCameraDefinition = context.getResources().openRawResource(localJsonResourceId);
            if (localCameraDefinition != null) {
                try {
                    // The local parse writes into the same commandUrlsById and
                    // supportedCameraCommands maps. Its commands are therefore merged in even when
                    // its Version is not higher and the camera's settings are kept.
                    SettingParser.SettingParseResults localSettings = new SettingParser(labelLookup).parseSettingSections(localCameraDefinition, commandUrlsById, supportedCameraCommands);
                    // Strictly greater, so a local file with an equal version leaves the camera's
                    // settings in place.
                    if (localSettings.Version > settings.Version) {
                        Log.d(TAG, "createCameraDefinition: using local JSON file.");
                        // keep the camera's own camera info instead of the local file's
                        localSettings.CameraInfo = settings.CameraInfo;
                        settings = localSettings;
                    }
                } finally {
                    GPStreamUtil.closeQuietly(localCameraDefinition);
                }
            }
        }

        // Base capabilities that every definition built here receives.
        EnumSet<CameraCapability> supportedCapabilities = EnumSet.of(CameraCapability.CAMERA_ROLL, CameraCapability.HAS_LTP, CameraCapability.OTA_UPDATABLE, CameraCapability.PAIRABLE);

        if (commandUrlsById.containsKey("GPCAMERA_TAG_MOMENT")) {
            supportedCapabilities.add(CameraCapability.HI_LIGHT);
        }

        // The two local WIFI commands are added only when at least one WIFI command was declared;
        // below version 4 the compatibility map adds commands regardless.
        if (supportedCameraCommands.get(GpNetworkType.WIFI).size() > 0) {
            // add these always
            supportedCameraCommands.get(GpNetworkType.WIFI).add("LOCAL_WIFI");
            supportedCameraCommands.get(GpNetworkType.WIFI).add("LOCAL_INIT_CAMERA");
        }

        if (supportedCameraCommands.get(GpNetworkType.BLE).size() > 0) {
            // On devices without BLE the BLE set is emptied, so the definition lists no BLE
            // commands.
            if (!BluetoothEnabler.isBleSupported()) {
                supportedCameraCommands.get(GpNetworkType.BLE).clear();
            } else {
                // add these always
                supportedCameraCommands.get(GpNetworkType.BLE).add("GPCAMERA_GET_STATUS");
                supportedCameraCommands.get(GpNetworkType.BLE).add("LOCAL_INIT_CAMERA");
            }
        }

        // Below 4.0, capabilities and WIFI commands are derived from CameraServices keys. At 4.0
        // and above, CLIPPING is always added, and VARIABLE_LENGTH_LTP is added when the command
        // map has GPCAMERA_PREVIEW_V2.
        if (settings.Version < 4.f) {
            addCompatibilitySupportedCommandMap(settings.CameraServices, supportedCameraCommands);
            addCompatibilityCapabilities(settings.CameraServices, supportedCapabilities);
        } else {
            supportedCapabilities.add(CameraCapability.CLIPPING);
            if (commandUrlsById.containsKey("GPCAMERA_PREVIEW_V2")) {
                supportedCapabilities.add(CameraCapability.VARIABLE_LENGTH_LTP);
            }
        }

        // Default credentials are set only when ap_has_default_credentials equals "1";
        // TextUtils.equals also accepts a null value there.
        CameraDefinition camera = new CameraDefinition(
                new CameraHardwareInfo.Builder()
                .setFirmwareVersion(settings.CameraInfo.firmware_version)
                .setModelNumber(settings.CameraInfo.model_number)
                .setSsid(settings.CameraInfo.ap_ssid)
                .setWifiMacAddress(settings.CameraInfo.ap_mac)
                .setDefaultCredentials(TextUtils.equals(settings.CameraInfo.ap_has_default_credentials, "1"))
                .setSerialNumber(settings.CameraInfo.serial_number)
                .setBluetoothAddress(settings.CameraInfo.bluetooth_address)
                .build(),
                commandUrlsById, supportedCameraCommands, supportedCapabilities, new CameraDefinitionModeMapper(settings), 100000L);

        // Attaches whichever parse results were chosen, either the camera's or the newer local
        // ones.
        camera.Settings = settings;

        return camera;
    }

    /**
     * Maps the presence of service keys to capabilities for settings older than version 4.
     */
    private void addCompatibilityCapabilities(Map<String, GsonSettingModels.CameraService> cameraServices, EnumSet<CameraCapability> capabilities) {
        // live_stream_stop_v2 implies that it is variable length
        if (cameraServices.containsKey("live_stream_stop_v2")) {
            capabilities.add(CameraCapability.VARIABLE_LENGTH_LTP);
        }
        // check for clipping compatibility
        if (cameraServices.containsKey("supports_app_clipping")) {
            GsonSettingModels.CameraService data = cameraServices.get("supports_app_clipping");
            if (data != null) {
                // Either a URL or the supported flag on the entry is enough to enable CLIPPING.
                if (data.url != null || data.supported) {
                    capabilities.add(CameraCapability.CLIPPING);
                }
            }
        }
    }


    private void addCompatibilitySupportedCommandMap(
            Map<String, GsonSettingModels.CameraService> cameraServices,
            Map<GpNetworkType, Set<String>> supportedCameraCommands) {

        // The WIFI set is normally seeded by the callers; the null check covers a map without it.
        Set<String> camera1Service = supportedCameraCommands.get(GpNetworkType.WIFI);
        if (camera1Service == null) {
            camera1Service = new HashSet<>();
            supportedCameraCommands.put(GpNetworkType.WIFI, camera1Service);
        }

        // Fixed commands every pre-4 camera gets; the conditional ones below follow CameraServices
        // keys.
        camera1Service.add("GPCAMERA_GENERIC");
        camera1Service.add("LOCAL_INIT_CAMERA");
        camera1Service.add("GPCAMERA_CHANGE_SETTING");
        camera1Service.add("GPCAMERA_INFO");
        camera1Service.add("GPCAMERA_INFO_NAME_ID");
        camera1Service.add("GPCAMERA_SET_WIFI_CONFIG");
        camera1Service.add("GPCAMERA_WIFI_RESET_MODULE");
        camera1Service.add("GPCAMERA_PREVIEW_ENABLED");

        if (cameraServices.containsKey("live_stream_stop_v2")) {
            camera1Service.add("GPCAMERA_PREVIEW_V2");
        }
        if (cameraServices.containsKey("live_stream_start")) {
            camera1Service.add("GPCAMERA_PREVIEW");
        }
        if (cameraServices.containsKey("analytics_file_clear")) {
            camera1Service.add("GPCAMERA_ANALYTICS_FILE_CLEAR");
        }
        if (cameraServices.containsKey("analytics_file_get")) {
            camera1Service.add("GPCAMERA_ANALYTICS_FILE_GET");
        }
        if (cameraServices.containsKey("media_list")) {
            camera1Service.add("GPCAMERA_MEDIA_LIST");
        }
        if (cameraServices.containsKey("media_metadata")) {
            camera1Service.add("GPCAMERA_MEDIA_METADATA");
        }
    }
}
