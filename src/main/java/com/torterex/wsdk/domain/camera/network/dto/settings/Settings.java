/*
 * Carries a camera's settings description as a tree of Wire protobuf messages: the top message
 * holds a version, one Info, and repeated lists of services, commands, modes, settings, filters
 * and sections, each a nested message type. Every type here follows one pattern: a static ADAPTER
 * reads the @WireField annotations to encode and decode, a private constructor takes its values
 * from a Builder, and newBuilder() copies a built message back into a builder so it can be changed
 * and built again. Sections hold setting ids and command keys, and filters hold setting ids, so
 * those plain numbers and strings are what tie the lists together.
 */
package com.torterex.wsdk.domain.camera.network.dto.settings;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.util.List;

import okio.ByteString;

/**
 * A camera's settings model (settings.json) as a protobuf message: what GsonSettingResponse#toProto
 * makes, what the settings cache stores and what SettingParser reads.
 */
public final class Settings extends Message<Settings, Settings.Builder> {
    public static final ProtoAdapter<Settings> ADAPTER = ProtoAdapter.newMessageAdapter(Settings.class);

    /**
     * Optional scalar fields use boxed types, so a value missing from the encoded bytes stays null
     * instead of becoming 0; unboxing it without a check throws a NullPointerException.
     */
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#FLOAT")
    public final Float version;

    /**
     * The adapter string names the nested class by its binary name, with a dollar sign, and its
     * static ADAPTER field; it is resolved by reflection, so the compiler does not catch a renamed
     * or moved nested class.
     */
    @WireField(tag = 2, adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Info#ADAPTER")
    public final Info info;

    /**
     * The tag numbers identify fields in the encoded bytes, so renumbering one makes previously
     * stored data decode into the wrong field. Repeated fields are decoded by appending each
     * element in arrival order.
     */
    @WireField(tag = 3, adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Service#ADAPTER", label = WireField.Label.REPEATED)
    public final List<Service> services;

    @WireField(tag = 4, adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Command#ADAPTER", label = WireField.Label.REPEATED)
    public final List<Command> commands;

    @WireField(tag = 5, adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Mode#ADAPTER", label = WireField.Label.REPEATED)
    public final List<Mode> modes;

    @WireField(tag = 6, adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Setting#ADAPTER", label = WireField.Label.REPEATED)
    public final List<Setting> settings;

    @WireField(tag = 7, adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Filter#ADAPTER", label = WireField.Label.REPEATED)
    public final List<Filter> filters;

    @WireField(tag = 8, adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Section#ADAPTER", label = WireField.Label.REPEATED)
    public final List<Section> sections;

    /**
     * Every list is replaced by an immutable copy here, so later changes to the builder's lists
     * never reach a built message, and a null list or a list holding null is rejected at this
     * point rather than when it was set.
     */
    private Settings(Builder builder, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        version = builder.version;
        info = builder.info;
        services = Internal.immutableCopyOf("services", builder.services);
        commands = Internal.immutableCopyOf("commands", builder.commands);
        modes = Internal.immutableCopyOf("modes", builder.modes);
        settings = Internal.immutableCopyOf("settings", builder.settings);
        filters = Internal.immutableCopyOf("filters", builder.filters);
        sections = Internal.immutableCopyOf("sections", builder.sections);
    }

    /**
     * Returns a builder holding mutable copies of the lists, so editing the builder leaves this
     * message untouched; to change one field, call newBuilder(), set it and call build() again.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.version = version;
        builder.info = info;
        builder.services = Internal.copyOf("services", services);
        builder.commands = Internal.copyOf("commands", commands);
        builder.modes = Internal.copyOf("modes", modes);
        builder.settings = Internal.copyOf("settings", settings);
        builder.filters = Internal.copyOf("filters", filters);
        builder.sections = Internal.copyOf("sections", sections);
        // Carrying the unknown fields over keeps any tags this class does not declare, so a
        // message that is rebuilt and encoded again still holds them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Each list starts as an empty mutable list, so build() on a fresh builder gives empty lists
     * and null scalars, never null lists.
     */
    public static final class Builder extends Message.Builder<Settings, Builder> {
        public Float version;
        public Info info;
        public List<Service> services = Internal.newMutableList();
        public List<Command> commands = Internal.newMutableList();
        public List<Mode> modes = Internal.newMutableList();
        public List<Setting> settings = Internal.newMutableList();
        public List<Filter> filters = Internal.newMutableList();
        public List<Section> sections = Internal.newMutableList();

        public Builder version(Float version) {
            this.version = version;
            return this;
        }

        public Builder info(Info info) {
            this.info = info;
            return this;
        }

        /**
         * The list and each element are checked for null, but the builder then keeps the caller's
         * list itself, not a copy, so changing that list before build() changes what is built;
         * build() makes the copy.
         */
        public Builder services(List<Service> services) {
            Internal.checkElementsNotNull(services);
            this.services = services;
            return this;
        }

        public Builder commands(List<Command> commands) {
            Internal.checkElementsNotNull(commands);
            this.commands = commands;
            return this;
        }

        public Builder modes(List<Mode> modes) {
            Internal.checkElementsNotNull(modes);
            this.modes = modes;
            return this;
        }

        public Builder settings(List<Setting> settings) {
            Internal.checkElementsNotNull(settings);
            this.settings = settings;
            return this;
        }

        public Builder filters(List<Filter> filters) {
            Internal.checkElementsNotNull(filters);
            this.filters = filters;
            return this;
        }

        public Builder sections(List<Section> sections) {
            Internal.checkElementsNotNull(sections);
            this.sections = sections;
            return this;
        }

        /**
         * No field here is required, so build() does not fail on missing values; it can still fail
         * when a public list field was assigned null, or a list holding null, directly, because
         * that skips the setter's check and the constructor then rejects it.
         */
        @Override
        public Settings build() {
            return new Settings(this, buildUnknownFields());
        }
    }

    /**
     * The camera model and its Wi-Fi / BLE identity.
     */
    public static final class Info extends Message<Info, Info.Builder> {
        /**
         * Info is a single optional nested field of the outer message, so settings.info is null
         * when the encoded data carries no tag 2.
         */
        public static final ProtoAdapter<Info> ADAPTER = ProtoAdapter.newMessageAdapter(Info.class);

        @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32")
        public final Integer model_number;

        @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String model_name;

        @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String firmware_version;

        @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String serial_number;

        @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String board_type;

        @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String ap_mac;

        @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String ap_ssid;

        /**
         * Carried as text, not as a boolean, so readers must compare strings; when absent it is
         * null, which is not the same as any text value.
         */
        @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String ap_has_default_credentials;

        @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String bluetooth_address;

        /**
         * Info has only scalar fields, so the builder's values are taken over unchanged, with no
         * list copying and no null checks.
         */
        private Info(Builder builder, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            model_number = builder.model_number;
            model_name = builder.model_name;
            firmware_version = builder.firmware_version;
            serial_number = builder.serial_number;
            board_type = builder.board_type;
            ap_mac = builder.ap_mac;
            ap_ssid = builder.ap_ssid;
            ap_has_default_credentials = builder.ap_has_default_credentials;
            bluetooth_address = builder.bluetooth_address;
        }

        /**
         * Copies every scalar and the unknown fields into a fresh builder; strings and boxed
         * numbers cannot be changed, so the builder and this message cannot affect each other
         * through them.
         */
        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.model_number = model_number;
            builder.model_name = model_name;
            builder.firmware_version = firmware_version;
            builder.serial_number = serial_number;
            builder.board_type = board_type;
            builder.ap_mac = ap_mac;
            builder.ap_ssid = ap_ssid;
            builder.ap_has_default_credentials = ap_has_default_credentials;
            builder.bluetooth_address = bluetooth_address;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        public static final class Builder extends Message.Builder<Info, Builder> {
            public Integer model_number;
            public String model_name;
            public String firmware_version;
            public String serial_number;
            public String board_type;
            public String ap_mac;
            public String ap_ssid;
            public String ap_has_default_credentials;
            public String bluetooth_address;

            public Builder model_number(Integer model_number) {
                this.model_number = model_number;
                return this;
            }

            public Builder model_name(String model_name) {
                this.model_name = model_name;
                return this;
            }

            public Builder firmware_version(String firmware_version) {
                this.firmware_version = firmware_version;
                return this;
            }

            public Builder serial_number(String serial_number) {
                this.serial_number = serial_number;
                return this;
            }

            public Builder board_type(String board_type) {
                this.board_type = board_type;
                return this;
            }

            public Builder ap_mac(String ap_mac) {
                this.ap_mac = ap_mac;
                return this;
            }

            public Builder ap_ssid(String ap_ssid) {
                this.ap_ssid = ap_ssid;
                return this;
            }

            public Builder ap_has_default_credentials(String ap_has_default_credentials) {
                this.ap_has_default_credentials = ap_has_default_credentials;
                return this;
            }

            public Builder bluetooth_address(String bluetooth_address) {
                this.bluetooth_address = bluetooth_address;
                return this;
            }

            /**
             * Never throws, since no Info field is required; unset fields stay null in the built
             * message.
             */
            @Override
            public Info build() {
                return new Info(this, buildUnknownFields());
            }
        }
    }

    /**
     * A camera service (older settings files list what the camera offers this way).
     */
    public static final class Service extends Message<Service, Service.Builder> {
        public static final ProtoAdapter<Service> ADAPTER = ProtoAdapter.newMessageAdapter(Service.class);

        @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String name;

        @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String url;

        /**
         * A boxed Boolean, so an unset flag is null, which differs from an explicit false;
         * Boolean.TRUE.equals(supported) treats both the same way.
         */
        @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#BOOL")
        public final Boolean supported;

        private Service(Builder builder, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            name = builder.name;
            url = builder.url;
            supported = builder.supported;
        }

        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.name = name;
            builder.url = url;
            builder.supported = supported;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        public static final class Builder extends Message.Builder<Service, Builder> {
            public String name;
            public String url;
            public Boolean supported;

            public Builder name(String name) {
                this.name = name;
                return this;
            }

            public Builder url(String url) {
                this.url = url;
                return this;
            }

            public Builder supported(Boolean supported) {
                this.supported = supported;
                return this;
            }

            @Override
            public Service build() {
                return new Service(this, buildUnknownFields());
            }
        }
    }

    /**
     * A command: its key, label, gpControl path, widget and the networks that carry it ("wifi", "ble").
     */
    public static final class Command extends Message<Command, Command.Builder> {
        public static final ProtoAdapter<Command> ADAPTER = ProtoAdapter.newMessageAdapter(Command.class);

        /**
         * Section.command_keys holds strings of the same kind; nothing in this class checks that a
         * listed key exists among the commands.
         */
        @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String key;

        @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String display_name;

        @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String url;

        @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String widget_type;

        /**
         * The network names stay in encoded order as plain strings; nothing here removes
         * duplicates or checks their spelling.
         */
        @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REPEATED)
        public final List<String> network_types;

        private Command(Builder builder, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            key = builder.key;
            display_name = builder.display_name;
            url = builder.url;
            widget_type = builder.widget_type;
            // The network list is frozen here just like the outer lists, so a built Command's list
            // cannot be changed.
            network_types = Internal.immutableCopyOf("network_types", builder.network_types);
        }

        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.key = key;
            builder.display_name = display_name;
            builder.url = url;
            builder.widget_type = widget_type;
            builder.network_types = Internal.copyOf("network_types", network_types);
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        public static final class Builder extends Message.Builder<Command, Builder> {
            public String key;
            public String display_name;
            public String url;
            public String widget_type;
            public List<String> network_types = Internal.newMutableList();

            public Builder key(String key) {
                this.key = key;
                return this;
            }

            public Builder display_name(String display_name) {
                this.display_name = display_name;
                return this;
            }

            public Builder url(String url) {
                this.url = url;
                return this;
            }

            public Builder widget_type(String widget_type) {
                this.widget_type = widget_type;
                return this;
            }

            /**
             * Like the outer setters, this keeps the caller's list by reference until build()
             * copies it.
             */
            public Builder network_types(List<String> network_types) {
                Internal.checkElementsNotNull(network_types);
                this.network_types = network_types;
                return this;
            }

            @Override
            public Command build() {
                return new Command(this, buildUnknownFields());
            }
        }
    }

    /**
     * A camera mode (CameraModes name), its ModeGroup name, the group's value and the sub mode value.
     */
    public static final class Mode extends Message<Mode, Mode.Builder> {
        public static final ProtoAdapter<Mode> ADAPTER = ProtoAdapter.newMessageAdapter(Mode.class);

        @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String mode;

        @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String group;

        /**
         * group_value and sub_mode_value are separate optional ints, each of which may be null
         * independently, so one being set says nothing about the other.
         */
        @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32")
        public final Integer group_value;

        @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#INT32")
        public final Integer sub_mode_value;

        private Mode(Builder builder, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            mode = builder.mode;
            group = builder.group;
            group_value = builder.group_value;
            sub_mode_value = builder.sub_mode_value;
        }

        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.mode = mode;
            builder.group = group;
            builder.group_value = group_value;
            builder.sub_mode_value = sub_mode_value;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        public static final class Builder extends Message.Builder<Mode, Builder> {
            public String mode;
            public String group;
            public Integer group_value;
            public Integer sub_mode_value;

            public Builder mode(String mode) {
                this.mode = mode;
                return this;
            }

            public Builder group(String group) {
                this.group = group;
                return this;
            }

            public Builder group_value(Integer group_value) {
                this.group_value = group_value;
                return this;
            }

            public Builder sub_mode_value(Integer sub_mode_value) {
                this.sub_mode_value = sub_mode_value;
                return this;
            }

            @Override
            public Mode build() {
                return new Mode(this, buildUnknownFields());
            }
        }
    }

    /**
     * A setting, set over gpControl as /setting/id/value.
     */
    public static final class Setting extends Message<Setting, Setting.Builder> {
        public static final ProtoAdapter<Setting> ADAPTER = ProtoAdapter.newMessageAdapter(Setting.class);

        /**
         * The setting id is the number that Section.setting_ids and Filter.blacklist_setting_id
         * also carry; as a boxed Integer it is null when tag 1 is absent.
         */
        @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32")
        public final Integer id;

        @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String display_name;

        @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String widget_type;

        /**
         * Options keep the order in which they were encoded; duplicates of the same value are not
         * merged.
         */
        @WireField(tag = 4, adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Option#ADAPTER", label = WireField.Label.REPEATED)
        public final List<Option> options;

        private Setting(Builder builder, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            id = builder.id;
            display_name = builder.display_name;
            widget_type = builder.widget_type;
            options = Internal.immutableCopyOf("options", builder.options);
        }

        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.id = id;
            builder.display_name = display_name;
            builder.widget_type = widget_type;
            builder.options = Internal.copyOf("options", options);
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        public static final class Builder extends Message.Builder<Setting, Builder> {
            public Integer id;
            public String display_name;
            public String widget_type;
            public List<Option> options = Internal.newMutableList();

            public Builder id(Integer id) {
                this.id = id;
                return this;
            }

            public Builder display_name(String display_name) {
                this.display_name = display_name;
                return this;
            }

            public Builder widget_type(String widget_type) {
                this.widget_type = widget_type;
                return this;
            }

            /**
             * The list is checked for null elements, then kept by reference until build() freezes
             * it.
             */
            public Builder options(List<Option> options) {
                Internal.checkElementsNotNull(options);
                this.options = options;
                return this;
            }

            @Override
            public Setting build() {
                return new Setting(this, buildUnknownFields());
            }
        }
    }

    /**
     * One value a setting can take.
     */
    public static final class Option extends Message<Option, Option.Builder> {
        public static final ProtoAdapter<Option> ADAPTER = ProtoAdapter.newMessageAdapter(Option.class);

        /**
         * value is a boxed Integer, null when tag 1 is absent, so compare values with equals
         * rather than ==, because == compares object identity and can fail for equal numbers
         * outside the small cached range.
         */
        @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32")
        public final Integer value;

        @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String display_name;

        private Option(Builder builder, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            value = builder.value;
            display_name = builder.display_name;
        }

        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.value = value;
            builder.display_name = display_name;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        public static final class Builder extends Message.Builder<Option, Builder> {
            public Integer value;
            public String display_name;

            public Builder value(Integer value) {
                this.value = value;
                return this;
            }

            public Builder display_name(String display_name) {
                this.display_name = display_name;
                return this;
            }

            @Override
            public Option build() {
                return new Option(this, buildUnknownFields());
            }
        }
    }

    /**
     * While all conditions hold, the listed values of one setting may not be chosen.
     */
    public static final class Filter extends Message<Filter, Filter.Builder> {
        public static final ProtoAdapter<Filter> ADAPTER = ProtoAdapter.newMessageAdapter(Filter.class);

        /**
         * Setting and status conditions share the Condition type but sit under different tags, so
         * the list a condition is placed in decides whether its id is read as a setting id or a
         * status id.
         */
        @WireField(tag = 1, adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Condition#ADAPTER", label = WireField.Label.REPEATED)
        public final List<Condition> setting_conditions;

        @WireField(tag = 2, adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Condition#ADAPTER", label = WireField.Label.REPEATED)
        public final List<Condition> status_conditions;

        /**
         * One id per filter, so a filter restricts exactly one setting; restricting two settings
         * takes two filters.
         */
        @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32")
        public final Integer blacklist_setting_id;

        /**
         * A plain repeated label with no packed encoding, so values [2, 3] are written as two
         * separate tag-4 entries, one per value.
         */
        @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REPEATED)
        public final List<Integer> blacklist_values;

        /**
         * All three lists become immutable copies here; a filter with both condition lists empty
         * is still built, because nothing checks that any condition is present.
         */
        private Filter(Builder builder, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            setting_conditions = Internal.immutableCopyOf("setting_conditions", builder.setting_conditions);
            status_conditions = Internal.immutableCopyOf("status_conditions", builder.status_conditions);
            blacklist_setting_id = builder.blacklist_setting_id;
            blacklist_values = Internal.immutableCopyOf("blacklist_values", builder.blacklist_values);
        }

        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.setting_conditions = Internal.copyOf("setting_conditions", setting_conditions);
            builder.status_conditions = Internal.copyOf("status_conditions", status_conditions);
            builder.blacklist_setting_id = blacklist_setting_id;
            builder.blacklist_values = Internal.copyOf("blacklist_values", blacklist_values);
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        public static final class Builder extends Message.Builder<Filter, Builder> {
            public List<Condition> setting_conditions = Internal.newMutableList();
            public List<Condition> status_conditions = Internal.newMutableList();
            public Integer blacklist_setting_id;
            public List<Integer> blacklist_values = Internal.newMutableList();

            public Builder setting_conditions(List<Condition> setting_conditions) {
                Internal.checkElementsNotNull(setting_conditions);
                this.setting_conditions = setting_conditions;
                return this;
            }

            public Builder status_conditions(List<Condition> status_conditions) {
                Internal.checkElementsNotNull(status_conditions);
                this.status_conditions = status_conditions;
                return this;
            }

            public Builder blacklist_setting_id(Integer blacklist_setting_id) {
                this.blacklist_setting_id = blacklist_setting_id;
                return this;
            }

            public Builder blacklist_values(List<Integer> blacklist_values) {
                Internal.checkElementsNotNull(blacklist_values);
                this.blacklist_values = blacklist_values;
                return this;
            }

            @Override
            public Filter build() {
                return new Filter(this, buildUnknownFields());
            }
        }
    }

    /**
     * A setting or status id having a value.
     */
    public static final class Condition extends Message<Condition, Condition.Builder> {
        public static final ProtoAdapter<Condition> ADAPTER = ProtoAdapter.newMessageAdapter(Condition.class);

        /**
         * Both id and value are optional, so a condition read from incomplete data can have a null
         * id or value, which a caller must check before unboxing.
         */
        @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32")
        public final Integer id;

        @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32")
        public final Integer value;

        private Condition(Builder builder, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            id = builder.id;
            value = builder.value;
        }

        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.id = id;
            builder.value = value;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        public static final class Builder extends Message.Builder<Condition, Builder> {
            public Integer id;
            public Integer value;

            public Builder id(Integer id) {
                this.id = id;
                return this;
            }

            public Builder value(Integer value) {
                this.value = value;
                return this;
            }

            /**
             * Never throws, since neither field is required.
             */
            @Override
            public Condition build() {
                return new Condition(this, buildUnknownFields());
            }
        }
    }

    /**
     * A group of settings and commands shown together, in this order.
     */
    public static final class Section extends Message<Section, Section.Builder> {
        public static final ProtoAdapter<Section> ADAPTER = ProtoAdapter.newMessageAdapter(Section.class);

        @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String key;

        @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String display_name;

        /**
         * setting_ids and command_keys are two separate lists, so the encoded form keeps the order
         * inside each list but not how settings and commands were interleaved, for example setting
         * 2, command "a", setting 5 comes back as [2, 5] and ["a"].
         */
        @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REPEATED)
        public final List<Integer> setting_ids;

        @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REPEATED)
        public final List<String> command_keys;

        /**
         * Both id lists are frozen here, and a null list or a null element is rejected, as in the
         * outer constructor.
         */
        private Section(Builder builder, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            key = builder.key;
            display_name = builder.display_name;
            setting_ids = Internal.immutableCopyOf("setting_ids", builder.setting_ids);
            command_keys = Internal.immutableCopyOf("command_keys", builder.command_keys);
        }

        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.key = key;
            builder.display_name = display_name;
            builder.setting_ids = Internal.copyOf("setting_ids", setting_ids);
            builder.command_keys = Internal.copyOf("command_keys", command_keys);
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        public static final class Builder extends Message.Builder<Section, Builder> {
            public String key;
            public String display_name;
            public List<Integer> setting_ids = Internal.newMutableList();
            public List<String> command_keys = Internal.newMutableList();

            public Builder key(String key) {
                this.key = key;
                return this;
            }

            public Builder display_name(String display_name) {
                this.display_name = display_name;
                return this;
            }

            public Builder setting_ids(List<Integer> setting_ids) {
                Internal.checkElementsNotNull(setting_ids);
                this.setting_ids = setting_ids;
                return this;
            }

            /**
             * The key strings are checked only for null; an empty string or a key that matches no
             * command passes.
             */
            public Builder command_keys(List<String> command_keys) {
                Internal.checkElementsNotNull(command_keys);
                this.command_keys = command_keys;
                return this;
            }

            /**
             * Never throws for missing values, since no Section field is required.
             */
            @Override
            public Section build() {
                return new Section(this, buildUnknownFields());
            }
        }
    }
}
