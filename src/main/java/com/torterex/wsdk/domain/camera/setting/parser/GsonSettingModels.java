/*
 * Reads a camera's settings.json into plain Gson-bound classes and converts them into the Settings
 * proto that SettingParser works from. GsonSettingResponse.newInstance parses the stream, then
 * toProto copies each part into Settings builders, turning missing lists into empty ones and
 * dropping null list entries on the way. The nested classes hold no logic: Gson fills their public
 * fields by exact name, so each snake_case field name is the JSON key itself, and renaming one
 * leaves it at its default without any error.
 */
package com.torterex.wsdk.domain.camera.setting.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The camera's settings.json as read by Gson. Its shape:
 * <pre>
 * {"version": 5.1,
 *  "info": {"model_number": 13, "firmware_version": "HD4.02.05.00.00", "ap_ssid": ..., ...},
 *  "services": {"live_stream_start": {"url": "...", "supported": true}, ...},
 *  "commands": [{"key": "GPCAMERA_SHUTTER", "display_name": "Shutter", "url": "/command/shutter",
 *                "widget_type": "button", "network_types": ["wifi", "ble"]}, ...],
 *  "modes": [{"mode": "Video", "group": "Video", "group_value": 0, "sub_mode_value": 0}, ...],
 *  "settings": [{"id": 2, "display_name": "Resolution", "widget_type": "select",
 *                "options": [{"value": 9, "display_name": "1080"}, ...]}, ...],
 *  "filters": [{"setting_conditions": [{"id": 2, "value": 1}], "status_conditions": [],
 *               "blacklist_setting_id": 3, "blacklist_values": [0, 1]}, ...],
 *  "sections": [{"key": "GPCAMERA_GROUP_VIDEO", "display_name": "Video Settings",
 *                "setting_ids": [2, 3], "command_keys": [...]}, ...]}
 * </pre>
 * Mode and group names are those of CameraModes and CameraModes.ModeGroup.
 */
public class GsonSettingModels {

    /**
     * Holds the "info" object, and GsonCameraInfoResponse reuses it for the info endpoint. A key
     * that is absent leaves a String null and model_number 0, because Gson keeps the defaults of
     * fields it finds no key for.
     */
    public static class CameraInfo {
        public int model_number;
        public String model_name;
        public String firmware_version;
        public String serial_number;
        public String board_type;
        public String ap_mac;
        public String ap_ssid;
        /** "1" while the camera's Wi-Fi still has its factory password */
        public String ap_has_default_credentials;
        public String bluetooth_address;
    }

    /**
     * One value of the "services" object. The service's name is the map key, not a field, and
     * supported reads false when the key is absent.
     */
    public static class CameraService {
        public String url;
        public boolean supported;
    }

    public static class Command {
        public String key;
        public String display_name;
        public String url;
        public String widget_type;
        public List<String> network_types;
    }

    /**
     * SettingParser keeps an entry only when mode and group match CameraModes and
     * CameraModes.ModeGroup constant names exactly.
     */
    public static class Mode {
        public String mode;
        public String group;
        public int group_value;
        public int sub_mode_value;
    }

    public static class Setting {
        public int id;
        public String display_name;
        public String widget_type;
        public List<Option> options;
    }

    public static class Option {
        public int value;
        public String display_name;
    }

    /**
     * SettingParser carries the conditions, and the blacklisted values of setting
     * blacklist_setting_id, over into a SettingBlackList keyed by the id's decimal string.
     */
    public static class Filter {
        public List<Condition> setting_conditions;
        public List<Condition> status_conditions;
        public int blacklist_setting_id;
        public List<Integer> blacklist_values;
    }

    public static class Condition {
        public int id;
        public int value;
    }

    public static class Section {
        public String key;
        public String display_name;
        public List<Integer> setting_ids;
        public List<String> command_keys;
    }

    public static class GsonSettingResponse {
        public float version;
        public CameraInfo info;
        public Map<String, CameraService> services;
        public List<Command> commands;
        public List<Mode> modes;
        public List<Setting> settings;
        public List<Filter> filters;
        public List<Section> sections;

        /**
         * @throws JsonParseException if the stream is not a settings.json
         */
        public static GsonSettingResponse newInstance(InputStream json) {
            // The reader decodes UTF-8 whatever the platform default is. The stream is not closed
            // here, so the caller keeps ownership of it.
            GsonSettingResponse response = new Gson().fromJson(
                    new InputStreamReader(json, Charset.forName("UTF-8")), GsonSettingResponse.class);
            // Gson returns null rather than throwing when the stream holds no JSON value at all,
            // for example zero bytes. This check turns that case into the same JsonParseException
            // as malformed input, so callers handle a single exception.
            if (response == null) {
                throw new JsonParseException("empty settings.json");
            }
            return response;
        }

        public Settings toProto() {
            Settings.Builder settings = new Settings.Builder().version(version);
            // Without an "info" object the proto's info stays unset, and SettingParser later turns
            // that into a null CameraInfo.
            if (info != null) {
                settings.info(new Settings.Info.Builder()
                        .model_number(info.model_number)
                        .model_name(info.model_name)
                        .firmware_version(info.firmware_version)
                        .serial_number(info.serial_number)
                        .board_type(info.board_type)
                        .ap_mac(info.ap_mac)
                        .ap_ssid(info.ap_ssid)
                        .ap_has_default_credentials(info.ap_has_default_credentials)
                        .bluetooth_address(info.bluetooth_address)
                        .build());
            }
            // Each map entry becomes a Service named by its key. Entries whose value is JSON null
            // are skipped, so no service is built without a url or flag.
            if (services != null) {
                for (Map.Entry<String, CameraService> service : services.entrySet()) {
                    if (service.getValue() != null) {
                        settings.services.add(new Settings.Service.Builder().name(service.getKey())
                                .url(service.getValue().url).supported(service.getValue().supported).build());
                    }
                }
            }
            // nonNull gives an empty list for a missing array, so a file without "commands" yields
            // no commands instead of a NullPointerException. The same holds for every list loop
            // below.
            for (Command command : nonNull(commands)) {
                settings.commands.add(new Settings.Command.Builder().key(command.key)
                        .display_name(command.display_name).url(command.url).widget_type(command.widget_type)
                        .network_types(nonNull(command.network_types)).build());
            }
            for (Mode mode : nonNull(modes)) {
                settings.modes.add(new Settings.Mode.Builder().mode(mode.mode).group(mode.group)
                        .group_value(mode.group_value).sub_mode_value(mode.sub_mode_value).build());
            }
            for (Setting setting : nonNull(this.settings)) {
                Settings.Setting.Builder builder = new Settings.Setting.Builder().id(setting.id)
                        .display_name(setting.display_name).widget_type(setting.widget_type);
                for (Option option : nonNull(setting.options)) {
                    builder.options.add(new Settings.Option.Builder().value(option.value)
                            .display_name(option.display_name).build());
                }
                settings.settings.add(builder.build());
            }
            // Both condition lists go through the private toProto overload. blacklist_setting_id
            // is a primitive and reads 0 when it is absent.
            for (Filter filter : nonNull(filters)) {
                settings.filters.add(new Settings.Filter.Builder()
                        .setting_conditions(toProto(filter.setting_conditions))
                        .status_conditions(toProto(filter.status_conditions))
                        .blacklist_setting_id(filter.blacklist_setting_id)
                        .blacklist_values(nonNull(filter.blacklist_values)).build());
            }
            for (Section section : nonNull(sections)) {
                settings.sections.add(new Settings.Section.Builder().key(section.key)
                        .display_name(section.display_name).setting_ids(nonNull(section.setting_ids))
                        .command_keys(nonNull(section.command_keys)).build());
            }
            return settings.build();
        }

        private static List<Settings.Condition> toProto(List<Condition> conditions) {
            List<Settings.Condition> result = new ArrayList<>();
            for (Condition condition : nonNull(conditions)) {
                result.add(new Settings.Condition.Builder().id(condition.id).value(condition.value).build());
            }
            return result;
        }

        /**
         * The list without null entries; empty for a missing list.
         */
        private static <T> List<T> nonNull(List<T> list) {
            // Returns a new list in every case, so the proto builders never hold the Gson-owned
            // list. For example, [a, null, b] gives [a, b] and null gives [].
            List<T> result = new ArrayList<>();
            if (list != null) {
                for (T item : list) {
                    if (item != null) {
                        result.add(item);
                    }
                }
            }
            return result;
        }
    }
}
