/*
 * Builds one camera's settings model either from a raw stream, which first goes through
 * GsonSettingModels into the Settings proto, or from a Settings proto directly. Settings are
 * parsed before sections, because each section looks its settings up by key and gives them their
 * precedence. Commands fill the two caller-owned maps as a side effect, and modes are parsed last.
 * Unknown network names, section entries with no matching setting, and unknown modes are logged
 * and skipped; none of them fails the parse.
 */
package com.torterex.wsdk.domain.camera.setting.parser;

import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.constants.CameraSettingOptionEnum;
import com.torterex.wsdk.domain.camera.constants.CameraSettingSectionEnum;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.camera.setting.model.GpCommand;
import com.torterex.wsdk.domain.camera.setting.model.SettingBlackList;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;
import com.torterex.wsdk.domain.camera.setting.model.SettingSection;
import com.torterex.wsdk.domain.camera.setting.model.WidgetType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns a camera's settings.json (see GsonSettingModels) into the settings model: settings with
 * their options, the sections that group them, commands, filters and modes. Labels come from the
 * ILabelLookup when it has one, from the file otherwise.
 */
public class SettingParser {

    private static final String TAG = SettingParser.class.getSimpleName();

    /**
     * May be null. label and optionLabel then keep the file's display names.
     */
    private final ILabelLookup mLabelLookup;

    public SettingParser(ILabelLookup labelLookup) {
        mLabelLookup = labelLookup;
    }

    /**
     * @param commandUrlsById   receives each command's gpControl path by command key
     * @param supportedCommands receives each command key under the networks that carry it
     * @throws com.google.gson.JsonParseException if the stream is not a settings.json
     */
    public SettingParseResults parseSettingSections(InputStream json, Map<String, String> commandUrlsById,
                                                    Map<GpNetworkType, Set<String>> supportedCommands) {
        // A JsonParseException from reading the stream reaches the caller before either map is
        // touched.
        return parseSettingSections(GsonSettingModels.GsonSettingResponse.newInstance(json).toProto(),
                commandUrlsById, supportedCommands);
    }

    /**
     * commandUrlsById and supportedCommands must be mutable. They are only added to, never
     * cleared, so entries from an earlier parse stay unless the caller passes fresh maps.
     */
    public SettingParseResults parseSettingSections(Settings settings, Map<String, String> commandUrlsById,
                                                    Map<GpNetworkType, Set<String>> supportedCommands) {
        SettingParseResults results = new SettingParseResults();
        results.Version = settings.version == null ? 0f : settings.version;
        results.CameraInfo = toCameraInfo(settings.info);
        results.CameraServices = new ArrayMap<>();
        for (Settings.Service service : settings.services) {
            GsonSettingModels.CameraService cameraService = new GsonSettingModels.CameraService();
            cameraService.url = service.url;
            cameraService.supported = Boolean.TRUE.equals(service.supported);
            results.CameraServices.put(service.name, cameraService);
        }
        results.Commands = new ArrayMap<>();
        for (Settings.Command command : settings.commands) {
            // If two commands share a key, the later one replaces the earlier entry.
            results.Commands.put(command.key, parseCommand(command, commandUrlsById, supportedCommands));
        }
        // LinkedHashMap keeps the first position of each key. If id 2 appears twice, the second
        // setting replaces the first but stays where the first was, so SettingsFlatList follows
        // file order by first appearance.
        Map<String, GoProSetting> settingsByKey = new LinkedHashMap<>();
        for (Settings.Setting setting : settings.settings) {
            GoProSetting goProSetting = parseSetting(setting);
            settingsByKey.put(goProSetting.getKey(), goProSetting);
        }
        results.SettingsFlatList = new ArrayList<>(settingsByKey.values());
        results.SettingSections = new ArrayList<>();
        for (Settings.Section section : settings.sections) {
            results.SettingSections.add(parseSection(section, settingsByKey));
        }
        results.Filters = new ArrayList<>();
        for (Settings.Filter filter : settings.filters) {
            results.Filters.add(parseFilter(filter));
        }
        parseModes(settings.modes, results);
        return results;
    }

    private GpCommand parseCommand(Settings.Command command, Map<String, String> commandUrlsById,
                                   Map<GpNetworkType, Set<String>> supportedCommands) {
        GpCommand gpCommand = new GpCommand(command.key, label(command.key, command.display_name));
        gpCommand.setType(toWidgetType(command.widget_type));
        // A command with no url leaves commandUrlsById unchanged for that key.
        if (command.url != null) {
            commandUrlsById.put(command.key, command.url);
        }
        List<GpNetworkType> networkTypes = new ArrayList<>();
        // Names match case-insensitively. For example, ["wifi", "BLE", "lte"] gives [WIFI, BLE],
        // puts the key into both networks' sets, and logs "lte".
        for (String networkName : command.network_types) {
            GpNetworkType networkType = "ble".equalsIgnoreCase(networkName) ? GpNetworkType.BLE
                    : "wifi".equalsIgnoreCase(networkName) ? GpNetworkType.WIFI : GpNetworkType.UNKNOWN;
            if (networkType == GpNetworkType.UNKNOWN) {
                Log.w(TAG, "command " + command.key + ": unknown network type " + networkName);
                continue;
            }
            networkTypes.add(networkType);
            // The set for a network is created on first use, so the caller may pass an empty map.
            Set<String> supported = supportedCommands.get(networkType);
            if (supported == null) {
                supported = new HashSet<>();
                supportedCommands.put(networkType, supported);
            }
            supported.add(command.key);
        }
        gpCommand.setNetworkTypes(networkTypes.toArray(new GpNetworkType[networkTypes.size()]));
        return gpCommand;
    }

    private GoProSetting parseSetting(Settings.Setting setting) {
        // The decimal id is both the setting's key and the tail of its operation path. Id 2 gives
        // key "2" and "/setting/2", which every option of the setting shares.
        String key = String.valueOf(setting.id);
        String operation = "/setting/" + key;
        GoProSetting goProSetting = new GoProSetting(key, label(key, setting.display_name), operation, 0);
        WidgetType type = toWidgetType(setting.widget_type);
        goProSetting.setType(type);
        for (Settings.Option option : setting.options) {
            // A missing option value becomes 0.
            int value = option.value == null ? 0 : option.value;
            SettingOption settingOption = new SettingOption(optionLabel(key, value, option.display_name), value, operation);
            // Options take the setting's widget type, so a Webview setting has only Webview
            // options.
            settingOption.setType(type);
            goProSetting.addOption(settingOption);
        }
        return goProSetting;
    }

    /**
     * Settings keep the order the section lists them in, as their precedence.
     */
    private SettingSection parseSection(Settings.Section section, Map<String, GoProSetting> settingsByKey) {
        // only the sections CameraSettingSectionEnum knows are looked up
        boolean knownSection = section.key != null && section.key.equals(CameraSettingSectionEnum.toEnum(section.key));
        String sectionLabel = knownSection ? label(section.key, section.display_name) : section.display_name;
        SettingSection settingSection = new SettingSection(section.key, sectionLabel);
        // Precedence counts only the settings that are found. With setting_ids [2, 99, 3] and no
        // setting 99, setting 2 gets precedence 0 and setting 3 gets 1. A setting listed by
        // several sections has its precedence set by each of them, in section order.
        int precedence = 0;
        for (Integer id : section.setting_ids) {
            GoProSetting setting = settingsByKey.get(String.valueOf(id));
            if (setting == null) {
                Log.w(TAG, "section " + section.key + ": no setting " + id);
                continue;
            }
            setting.setPrecedence(precedence++);
            settingSection.addSettingKey(setting.getKey());
        }
        // Command keys are added as listed, without being checked against Commands.
        for (String commandKey : section.command_keys) {
            settingSection.addCommandKey(commandKey);
        }
        return settingSection;
    }

    private static SettingBlackList parseFilter(Settings.Filter filter) {
        SettingBlackList blackList = new SettingBlackList();
        // Condition ids become decimal strings so they match setting keys, and null values become
        // 0.
        for (Settings.Condition condition : filter.setting_conditions) {
            blackList.addSettingCondition(String.valueOf(condition.id), condition.value == null ? 0 : condition.value);
        }
        for (Settings.Condition condition : filter.status_conditions) {
            blackList.addStatusCondition(String.valueOf(condition.id), condition.value == null ? 0 : condition.value);
        }
        blackList.addAffected(String.valueOf(filter.blacklist_setting_id), new ArrayList<>(filter.blacklist_values));
        return blackList;
    }

    private static void parseModes(List<Settings.Mode> modes, SettingParseResults results) {
        // Fresh collections are made on each call, so the results never share mode data with an
        // earlier parse.
        results.Modes = EnumSet.noneOf(CameraModes.class);
        results.ModeGroups = new ArrayMap<>();
        results.ModeValues = new ArrayMap<>();
        for (Settings.Mode mode : modes) {
            CameraModes cameraMode;
            CameraModes.ModeGroup group;
            try {
                // valueOf throws IllegalArgumentException for a name not in the enum and
                // NullPointerException for null. Both are caught, so a mode is kept only when its
                // mode and its group are both known.
                cameraMode = CameraModes.valueOf(mode.mode);
                group = CameraModes.ModeGroup.valueOf(mode.group);
            } catch (RuntimeException e) {
                Log.w(TAG, "unknown mode " + mode.mode + " or mode group " + mode.group);
                continue;
            }
            results.Modes.add(cameraMode);
            results.ModeGroups.put(cameraMode, group);
            // A missing group value or sub mode value is stored as -1.
            results.ModeValues.put(cameraMode, new Pair<>(mode.group_value == null ? -1 : mode.group_value,
                    mode.sub_mode_value == null ? -1 : mode.sub_mode_value));
        }
    }

    private static GsonSettingModels.CameraInfo toCameraInfo(Settings.Info info) {
        if (info == null) {
            return null;
        }
        GsonSettingModels.CameraInfo cameraInfo = new GsonSettingModels.CameraInfo();
        cameraInfo.model_number = info.model_number == null ? 0 : info.model_number;
        cameraInfo.model_name = info.model_name;
        cameraInfo.firmware_version = info.firmware_version;
        cameraInfo.serial_number = info.serial_number;
        cameraInfo.board_type = info.board_type;
        cameraInfo.ap_mac = info.ap_mac;
        cameraInfo.ap_ssid = info.ap_ssid;
        cameraInfo.ap_has_default_credentials = info.ap_has_default_credentials;
        cameraInfo.bluetooth_address = info.bluetooth_address;
        return cameraInfo;
    }

    private static WidgetType toWidgetType(String widgetType) {
        // Only "webview", in any letter case, gives Webview. "button", "select", null and anything
        // else give Select.
        return "webview".equalsIgnoreCase(widgetType) ? WidgetType.Webview : WidgetType.Select;
    }

    private String label(String key, String defaultLabel) {
        String label = mLabelLookup == null ? null : mLabelLookup.getLabel(key);
        return label == null ? defaultLabel : label;
    }

    private String optionLabel(String settingKey, int value, String defaultLabel) {
        String optionKey = CameraSettingOptionEnum.createKey(settingKey, value);
        // No lookup is made when createKey gives no key or there is no ILabelLookup; in either
        // case the file's label is used.
        String label = optionKey == null || mLabelLookup == null ? null : mLabelLookup.getOptionLabel(optionKey);
        return label == null ? defaultLabel : label;
    }

    /**
     * The settings model of one camera.
     */
    public static class SettingParseResults {
        /** The settings.json version, e.g. 5.1. */
        public float Version;
        /**
         * Null when the file has no info.
         */
        public GsonSettingModels.CameraInfo CameraInfo;
        /** By service name. */
        public Map<String, GsonSettingModels.CameraService> CameraServices;
        public List<SettingSection> SettingSections;
        /** Every setting, sectioned or not. */
        public List<GoProSetting> SettingsFlatList;
        public List<SettingBlackList> Filters;
        /** By command key. */
        public Map<String, GpCommand> Commands;
        public EnumSet<CameraModes> Modes;
        /**
         * Has only modes whose mode and group names are both known; ModeValues has the same keys.
         */
        public Map<CameraModes, CameraModes.ModeGroup> ModeGroups;
        /** (mode group value, sub mode value) of each mode. */
        public Map<CameraModes, Pair<Integer, Integer>> ModeValues;
    }
}
