/*
 * Immutable set of BLE enable, pairing, connect, reconnect and disconnect limits, built through
 * the nested Builder. The static factories start from fixed presets, callers can override single
 * values with chained setters, and build copies them into the public final fields. DEFAULT is
 * built once at class load from createDefault, which returns the V1 preset.
 */
package com.torterex.wsdk.domain.camera.network.ble;

public class BleConnectionSettings {

    /**
     * Shared preset instance; every field is final and either a primitive or a String, so holders
     * cannot change it.
     */
    public static final BleConnectionSettings DEFAULT = Builder.createDefault().build();

    /**
     * Preset label: "DEFAULT0" or "DEFAULT1" from the factories, or the Builder's initial value
     * when setName is never called.
     */
    public final String Name;

    public final int BleEnableTimeoutMs;

    public final boolean ForcePairing;

    public final int PairingRetries;
    public final int PairingTimeoutMs;
    public final int PairingBluetoothRestarts;
    public final boolean PairingCompleteRestartBluetooth;
    public final int PairingCompleteRestartBluetoothWaitMs;

    public final int ConnectRetries;
    public final int ConnectTimeoutMs;
    public final int ConnectRetryWaitMs;
    public final int ConnectScanTimeoutMs;
    public final int ConnectInternalStackErrorRestarts;

    public final int ReconnectRetries;
    public final int ReconnectBluetoothRestarts;

    public final int DisconnectTimeoutMs;

    /**
     * Arguments are positional and most share the int type, so swapping two still compiles; build
     * passes them in exactly this order, with pairingRetries before pairingTimeout.
     */
    public BleConnectionSettings(String name,
                                 int bleEnableTimeout,
                                 boolean forcePairing,
                                 int pairingRetries,
                                 int pairingTimeout,
                                 int pairingBluetoothRestarts,
                                 boolean pairingCompleteRestartBluetooth,
                                 int pairingCompleteRestartBluetoothWaitMs,
                                 int connectRetries,
                                 int connectTimeout,
                                 int connectRetryWait,
                                 int connectScanTimeout,
                                 int connectInternalStackErrorRestarts,
                                 int reconnectRetries,
                                 int reconnectBluetoothRestarts,
                                 int disconnectTimeout) {
        BleEnableTimeoutMs = bleEnableTimeout;
        Name = name;

        ForcePairing = forcePairing;
        PairingRetries = pairingRetries;
        PairingTimeoutMs = pairingTimeout;
        PairingBluetoothRestarts = pairingBluetoothRestarts;
        PairingCompleteRestartBluetooth = pairingCompleteRestartBluetooth;
        PairingCompleteRestartBluetoothWaitMs = pairingCompleteRestartBluetoothWaitMs;

        ConnectRetries = connectRetries;

        ConnectTimeoutMs = connectTimeout;
        ConnectRetryWaitMs = connectRetryWait;
        ConnectScanTimeoutMs = connectScanTimeout;
        ConnectInternalStackErrorRestarts = connectInternalStackErrorRestarts;

        ReconnectRetries = reconnectRetries;
        ReconnectBluetoothRestarts = reconnectBluetoothRestarts;

        DisconnectTimeoutMs = disconnectTimeout;
    }

    /**
     * Mutable and unsynchronized, and each setter returns this for chaining. Fields that are never
     * set keep Java defaults, so a bare new Builder().build() holds zeros and false.
     */
    public static class Builder {

        private String mName = "";

        private int mBleEnableTimeoutMs;

        private boolean mForcePairing;

        private int mPairingRetries;
        private int mPairingTimeoutMs;
        private int mPairingBluetoothRestarts;
        private boolean mPairingCompleteRestartBluetooth;
        private int mPairingCompleteRestartBluetoothWaitMs;

        private int mConnectRetries;
        private int mConnectTimeoutMs;
        private int mConnectRetryWaitMs;
        private int mConnectScanTimeoutMs;
        private int mConnectInternalStackErrorRestarts;

        private int mReconnectRetries;
        private int mReconnectBluetoothRestarts;

        private int mDisconnectTimeoutMs;

        /**
         * The preset behind DEFAULT, so changing which version it returns changes DEFAULT for
         * every user of this class.
         */
        public static Builder createDefault() {
            return createDefaultV1();
        }

        /**
         * Base preset that sets all sixteen fields, so its result never depends on the Builder's
         * initial values.
         */
        public static Builder createDefaultV0() {
            return new Builder()
                    .setName("DEFAULT0")
                    .setBleEnableTimeoutMs(10000)

                    .setForcePairing(false)
                    .setPairingTimeoutMs(10000)
                    .setPairingRetries(2)
                    .setPairingBluetoothRestarts(0)
                    .setPairingCompleteRestartBluetooth(false)
                    .setPairingCompleteRestartBluetoothWaitMs(0)

                    .setConnectRetries(2)
                    .setConnectTimeoutMs(5000)
                    .setConnectRetryWaitMs(500)
                    .setConnectScanTimeoutMs(5000)
                    .setConnectInternalStackErrorRestarts(0)

                    .setReconnectRetries(10)
                    .setReconnectBluetoothRestarts(1)

                    .setDisconnectTimeoutMs(2000);
        }

        /**
         * Starts from a fresh V0 builder and changes six values: the name, ConnectRetries from 2
         * to 4, ConnectTimeoutMs from 5000 to 3000, ConnectInternalStackErrorRestarts from 0 to 2,
         * ReconnectBluetoothRestarts from 1 to 2 and DisconnectTimeoutMs from 2000 to 5000. The
         * others, such as ConnectRetryWaitMs at 500 and ReconnectRetries at 10, stay as V0 set
         * them.
         */
        public static Builder createDefaultV1() {
            return createDefaultV0()
                    .setName("DEFAULT1")
                    .setConnectRetries(4)
                    .setConnectTimeoutMs(3000)
                    .setConnectInternalStackErrorRestarts(2)
                    .setReconnectBluetoothRestarts(2)
                    .setDisconnectTimeoutMs(5000);
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setBleEnableTimeoutMs(int timeoutMs) {
            mBleEnableTimeoutMs = timeoutMs;
            return this;
        }

        public Builder setForcePairing(boolean forcePairing) {
            mForcePairing = forcePairing;
            return this;
        }

        public Builder setPairingTimeoutMs(int pairingTimeoutMs) {
            mPairingTimeoutMs = pairingTimeoutMs;
            return this;
        }

        public Builder setPairingRetries(int pairingRetries) {
            mPairingRetries = pairingRetries;
            return this;
        }

        public Builder setPairingBluetoothRestarts(int pairingBluetoothRestarts) {
            mPairingBluetoothRestarts = pairingBluetoothRestarts;
            return this;
        }

        public Builder setPairingCompleteRestartBluetooth(boolean restartBluetooth) {
            mPairingCompleteRestartBluetooth = restartBluetooth;
            return this;
        }

        public Builder setPairingCompleteRestartBluetoothWaitMs(int waitMs) {
            mPairingCompleteRestartBluetoothWaitMs = waitMs;
            return this;
        }

        public Builder setConnectRetries(int connectRetries) {
            mConnectRetries = connectRetries;
            return this;
        }

        public Builder setConnectTimeoutMs(int connectTimeoutMs) {
            mConnectTimeoutMs = connectTimeoutMs;
            return this;
        }

        public Builder setConnectRetryWaitMs(int connectRetryWaitMs) {
            mConnectRetryWaitMs = connectRetryWaitMs;
            return this;
        }

        public Builder setConnectScanTimeoutMs(int connectScanTimeoutMs) {
            mConnectScanTimeoutMs = connectScanTimeoutMs;
            return this;
        }

        /**
         * Despite the parameter name, the value goes into ConnectInternalStackErrorRestarts.
         */
        public Builder setConnectInternalStackErrorRestarts(int restartBluetoothRetries) {
            mConnectInternalStackErrorRestarts = restartBluetoothRetries;
            return this;
        }

        public Builder setReconnectRetries(int reconnectRetries) {
            mReconnectRetries = reconnectRetries;
            return this;
        }

        public Builder setReconnectBluetoothRestarts(int reconnectBluetoothRestarts) {
            mReconnectBluetoothRestarts = reconnectBluetoothRestarts;
            return this;
        }

        public Builder setDisconnectTimeoutMs(int disconnectTimeoutMs) {
            mDisconnectTimeoutMs = disconnectTimeoutMs;
            return this;
        }

        /**
         * Copies the current builder values into a new instance, so the builder can be changed or
         * reused afterwards without affecting settings already built.
         */
        public BleConnectionSettings build() {
            return new BleConnectionSettings(
                    mName,
                    mBleEnableTimeoutMs,
                    mForcePairing,
                    mPairingRetries,
                    mPairingTimeoutMs,
                    mPairingBluetoothRestarts,
                    mPairingCompleteRestartBluetooth,
                    mPairingCompleteRestartBluetoothWaitMs,
                    mConnectRetries,
                    mConnectTimeoutMs,
                    mConnectRetryWaitMs,
                    mConnectScanTimeoutMs,
                    mConnectInternalStackErrorRestarts,
                    mReconnectRetries,
                    mReconnectBluetoothRestarts,
                    mDisconnectTimeoutMs);
        }
    }
}
