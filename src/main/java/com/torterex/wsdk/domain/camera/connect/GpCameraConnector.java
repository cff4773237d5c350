/*
 * Builds a GoProCamera from a connection request. Each IConnectable is connected in turn, and the
 * command senders and status updater factories of the ones that succeed are merged. The Wi-Fi
 * sender then supplies the camera definition. The factories build status updaters against that
 * definition, and those updaters go into a StatusUpdaterManager, which is also handed to the
 * CommandSenderManager and the camera. The camera joins CameraCollection only after all of this
 * succeeds. One CameraNetworkMonitorImpl and one CameraDefinitionHelper serve every connection
 * this connector makes.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torterex.common.GPHttpUtil;
import com.torterex.wsdk.domain.camera.CameraCapability;
import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionRequest;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionResponse;
import com.torterex.wsdk.domain.camera.connect.model.GpWifiNetworkConfiguration;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;
import com.torterex.wsdk.domain.camera.network.wifi.CameraNetworkMonitorImpl;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.sender.CommandSenderManager;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;
import com.torterex.wsdk.domain.camera.setting.parser.GsonCameraInfoResponse;
import com.torterex.wsdk.domain.camera.setting.parser.SettingParser;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;
import com.torterex.wsdk.domain.camera.status.IStatusUpdaterFactory;
import com.torterex.wsdk.domain.camera.status.StatusUpdaterManager;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Connects to a camera and builds its GoProCamera: connects each network of the request, reads
 * the camera's definition (settings.json over gpControl Wi-Fi), starts the status updaters and
 * command senders, and adds the camera to the CameraCollection.
 */
public class GpCameraConnector {

    private static final String TAG = GpCameraConnector.class.getSimpleName();

    /** The commands LegacyCameraCommandSender can send; legacy cameras have no settings.json. */
    private static final Set<String> LEGACY_COMMANDS = new HashSet<>(Arrays.asList("LOCAL_WIFI", "LOCAL_INIT_CAMERA",
            "GPCAMERA_POWER_ID", "GPCAMERA_SHUTTER", "GPCAMERA_SUBMODE", "GPCAMERA_CHANGE_SETTING",
            "GPCAMERA_PREVIEW_ENABLED", "GPCAMERA_LOCATE_ID"));

    private final Context mContext;
    private final ILabelLookup mLabelLookup;
    private final ICameraNetworkMonitor mCameraNetworkMonitor;
    private final CameraDefinitionHelper mDefinitionHelper = new CameraDefinitionHelper();

    /**
     * @param labelLookup names the camera's settings in the app's words
     */
    public GpCameraConnector(Context context, ILabelLookup labelLookup) {
        // The application context is kept because it outlives the caller and is handed on to the
        // monitor, managers and cameras.
        mContext = context.getApplicationContext();
        mLabelLookup = labelLookup;
        // One monitor goes both to the Wi-Fi request and to each camera built here.
        mCameraNetworkMonitor = new CameraNetworkMonitorImpl(mContext);
    }

    /**
     * Connects to the camera whose access point the phone is joined to. Blocks; call it off the
     * main thread.
     */
    public GpConnectionResponse connectOnCurrentWifiNetwork(IConnectionListener listener) throws InterruptedException {
        CameraWifiManager wifi = new CameraWifiManager(mContext);
        // The request covers Wi-Fi alone.
        GpConnectionRequest request = new GpConnectionRequest(mContext, EnumSet.of(GpNetworkType.WIFI), null);
        // The camera is identified by the SSID and MAC address of the network the phone is joined
        // to right now.
        request.setWifi(new GpWifiNetworkConfiguration.Builder()
                .setSsid(wifi.getCurrentSsid())
                .setMacAddress(wifi.getCurrentMacAddress())
                .build(), true, mCameraNetworkMonitor);
        return connect(request, listener);
    }

    private GpConnectionResponse connect(GpConnectionRequest request, IConnectionListener listener) throws InterruptedException {
        Map<GpNetworkType, ICameraCommandSender> senders = new ArrayMap<>();
        Map<GpNetworkType, IStatusUpdaterFactory> factories = new ArrayMap<>();
        // This default failure is reported only when the request has no connectables; any failing
        // network replaces it, and the last failure is kept.
        ConnectionResult failure = ConnectionResult.createErrorResult(100, "nothing to connect to");
        // Networks are tried one after another, each blocking in connect. For example, if Wi-Fi
        // fails and BLE succeeds, setup continues with the BLE sender alone.
        for (IConnectable connectable : request.getConnectables()) {
            ConnectionResult result = connectable.connect(listener);
            if (result.isSuccess()) {
                // A later network result with the same type replaces an earlier entry in both
                // maps.
                senders.putAll(result.getCommandSenders());
                factories.putAll(result.getStatusUpdaterFactories());
            } else {
                Log.w(TAG, connectable.getNetworkType() + " connection failed: " + result.getErrorMessage());
                failure = result;
            }
        }
        // The response fails only when no network gave a sender; partial success goes on.
        if (senders.isEmpty()) {
            return new GpConnectionResponse(false, failure.getErrorCode(), failure.getErrorMessage(), request);
        }
        CameraDefinition definition;
        try {
            // When only BLE connected, this sender is null. Null fails the instanceof test, so a
            // legacy definition is built.
            definition = createCameraDefinition(senders.get(GpNetworkType.WIFI));
        } catch (CameraDefinitionHelper.NeedsRetryException | IOException | JsonParseException e) {
            // Any failure to get the definition leaves the connected senders unused and returns
            // code 20, the same code ConnectionResult uses by default for a failed connection.
            return new GpConnectionResponse(false, 20, "unable to read the camera's settings: " + e, request);
        }
        Map<GpNetworkType, IStatusUpdater> updaters = new ArrayMap<>();
        // Each network that gave a factory gets one updater, built with the definition.
        for (Map.Entry<GpNetworkType, IStatusUpdaterFactory> factory : factories.entrySet()) {
            updaters.put(factory.getKey(), factory.getValue().createStatusUpdater(definition));
        }
        // This needs at least one updater: EnumSet.copyOf of an empty map key set throws
        // IllegalArgumentException.
        StatusUpdaterManager statusUpdater = new StatusUpdaterManager(mContext, definition.getCameraGuid(), updaters,
                request.getDefaultNetworkPriorityOrder(), EnumSet.copyOf(updaters.keySet()));
        // Commands are routed over the networks in the request's priority order, limited by the
        // command sets the definition lists for BLE and for Wi-Fi.
        CommandSenderManager commandSender = new CommandSenderManager(mContext, senders,
                request.getDefaultNetworkPriorityOrder(), definition.getSupportedCommands(GpNetworkType.BLE),
                definition.getSupportedCommands(GpNetworkType.WIFI), statusUpdater);
        GoProCamera camera = new GoProCamera(mContext, commandSender, statusUpdater, statusUpdater, definition,
                mCameraNetworkMonitor);
        // add ignores a camera that the collection already contains, so the camera returned here
        // may not be the one held there.
        CameraCollection.getInstance().add(camera);
        return new GpConnectionResponse(camera, request);
    }

    /**
     * A gpControl camera is described by its settings.json (its /info answer fills in a missing
     * "info"); a legacy camera by the commands legacy cameras take.
     */
    private CameraDefinition createCameraDefinition(ICameraCommandSender wifiSender)
            throws CameraDefinitionHelper.NeedsRetryException, IOException {
        // gpControl cameras describe themselves over HTTP. Any other sender, or none, falls
        // through to the fixed legacy definition.
        if (wifiSender instanceof GpControlHttpCommandSender) {
            GpControlHttpCommandSender sender = (GpControlHttpCommandSender) wifiSender;
            HttpResponse<byte[]> settings = sender.fetchSettings();
            // A refused settings request surfaces as an IOException, which connect reports as a
            // failed response.
            if (!GPHttpUtil.isSuccess(settings.getResponseCode())) {
                throw new IOException("settings.json: HTTP " + settings.getResponseCode());
            }
            try {
                return mDefinitionHelper.createCameraDefinition(mContext, new ByteArrayInputStream(settings.getBody()), mLabelLookup);
            } catch (CameraDefinitionHelper.NeedsRetryException e) {
                HttpResponse<byte[]> info = sender.fetch("/info");
                // Gson returns null for an empty body, hence the null check. A malformed body
                // throws JsonParseException, which connect catches.
                GsonCameraInfoResponse cameraInfo = new Gson().fromJson(new String(info.getBody(), "UTF-8"), GsonCameraInfoResponse.class);
                return mDefinitionHelper.createCameraDefinition(mContext, new ByteArrayInputStream(settings.getBody()),
                        mLabelLookup, cameraInfo == null ? null : cameraInfo.info);
            }
        }
        Map<GpNetworkType, Set<String>> supportedCommands = new ArrayMap<>();
        // Only Wi-Fi commands are listed, copied so that changes to the definition's set leave
        // LEGACY_COMMANDS untouched.
        supportedCommands.put(GpNetworkType.WIFI, new HashSet<>(LEGACY_COMMANDS));
        // Empty hardware info, no capabilities and the EMPTY mode mapper, so every mode lookup
        // answers Unknown or -1.
        CameraDefinition definition = new CameraDefinition(new CameraHardwareInfo.Builder().build(),
                new ArrayMap<String, String>(), supportedCommands, EnumSet.noneOf(CameraCapability.class),
                ICameraModeMapper.EMPTY, 100000L);
        // The settings sections are parsed from an empty Settings, so definition.Settings is set
        // even without a settings.json.
        definition.Settings = new SettingParser(mLabelLookup).parseSettingSections(new Settings.Builder().build(),
                new ArrayMap<String, String>(), supportedCommands);
        return definition;
    }
}
