/*
 * Holds an immutable name and BLE connection settings, built through Builder; DEFAULT wraps
 * BleConnectionSettings.DEFAULT.
 */
package com.torterex.wsdk.domain.camera.connect;

import com.torterex.wsdk.domain.camera.network.ble.BleConnectionSettings;

public class ConnectionSettings {

    // fully qualified because the field below shares the type's simple name
    public static final ConnectionSettings DEFAULT = new Builder().setBleConnectionSettings(com.torterex.wsdk.domain.camera.network.ble.BleConnectionSettings.DEFAULT).build();

    public final String Name;

    public final BleConnectionSettings BleConnectionSettings;

    public static class Builder {

        /**
         * Builder has no name setter, so every built instance gets an empty Name.
         */
        private String mName = "";
        private BleConnectionSettings mBleConnectionSettings;

        public Builder() {}

        public Builder setBleConnectionSettings(BleConnectionSettings settings) {
            this.mBleConnectionSettings = settings;
            return this;
        }

        /**
         * Passes the BLE settings as they are, which is null if the setter was never called.
         */
        public ConnectionSettings build() {
            return new ConnectionSettings(mName, mBleConnectionSettings);
        }
    }

    private ConnectionSettings(String name, BleConnectionSettings bleConnectionSettings) {
        Name = name;
        BleConnectionSettings = bleConnectionSettings;
    }
}
