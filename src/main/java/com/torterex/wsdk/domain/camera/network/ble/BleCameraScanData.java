/*
 * Holds the camera state decoded from one BLE advertisement: status flags, model id, feature
 * flags, and hex strings for the camera hash, partial wifi MAC and partial serial number.
 * Instances come from the nested Builder, whose build passes every collected field to the private
 * constructor. They also come from the package-private no-argument constructor, which gives the
 * empty value used for unreadable data. Both constructors, and the Builder's constructor, are
 * private or package-private, so only code in this package creates instances.
 */
package com.torterex.wsdk.domain.camera.network.ble;

public class BleCameraScanData {
    /**
     * The first nine fields are final and fixed at construction; the Supports flags and
     * IsNewMediaAvailable below are not final.
     */
    public final boolean IsHostPowerOn;

    public final boolean IsWifiOn;

    public final boolean IsPairing;

    public final boolean IsCentralRole;

    public final boolean IsWireless20Camera;

    /**
     * Model id as carried in the advertisement. It is -1 in the empty value and 0 when the parser
     * finds the data too short.
     */
    public final int CameraModelId;

    /**
     * Uppercase hex with two characters per byte, or an empty string when the bytes were not
     * available.
     */
    public final String CameraPartialWifiMacAddress;

    public final String CameraHash;

    public final String CameraPartialSerialNumber;

    /**
     * Not final, so holders of an instance can change this flag and the ones below after
     * construction.
     */
    public boolean SupportsCameraControl;

    public boolean SupportsBleSensorData;

    public boolean SupportsWidebandAudio;

    public boolean SupportsBleMasterAndSlave;

    public boolean SupportsSoftTubes;

    public boolean IsNewMediaAvailable;

    /**
     * Empty value: every flag false, model id -1 and empty strings, so readers of this value need
     * no null checks on the strings.
     */
    BleCameraScanData() {
        this(false, false, false, false, false, -1, "", "", "", false, false, false, false, false, false);
    }

    /**
     * Arguments are passed by position from build, so reordering these same-typed booleans would
     * swap flags with no compile error.
     */
    private BleCameraScanData(boolean isHostPowerOn, boolean isWifiOn, boolean isPairing, boolean isCentralRole, boolean isWireless20Camera,
                      int cameraModelId,
                      String cameraPartialWifiMacAddress,
                      String cameraHash,
                      String cameraPartialSerialNumber,
                      boolean supportsCameraControl,
                      boolean supportsBleSensorData,
                      boolean supportsWidebandAudio,
                      boolean supportsBleMasterAndSlave,
                      boolean supportsSoftTubes,
                      boolean isNewMediaAvailable) {
        IsHostPowerOn = isHostPowerOn;
        IsWifiOn = isWifiOn;
        IsPairing = isPairing;
        IsCentralRole = isCentralRole;
        IsWireless20Camera = isWireless20Camera;
        CameraModelId = cameraModelId;
        CameraPartialWifiMacAddress = cameraPartialWifiMacAddress;
        CameraHash = cameraHash;
        CameraPartialSerialNumber = cameraPartialSerialNumber;
        SupportsCameraControl = supportsCameraControl;
        SupportsBleSensorData = supportsBleSensorData;
        SupportsWidebandAudio = supportsWidebandAudio;
        SupportsBleMasterAndSlave = supportsBleMasterAndSlave;
        SupportsSoftTubes = supportsSoftTubes;
        IsNewMediaAvailable = isNewMediaAvailable;
    }

    /**
     * Collects fields one at a time; every setter returns this for chaining. Unset booleans stay
     * false, the model id stays 0 and the strings stay null, unlike the empty value's -1 and empty
     * strings.
     */
    public static class Builder {
        private boolean mIsHostPowerOn;

        private boolean mIsWifiOn;

        private boolean mIsPairing;

        private boolean mIsCentralRole;

        private boolean mIsWireless20Camera;

        private int mCameraModelId;

        private String mCameraPartialWifiMacAddress;

        private String mCameraHash;

        private String mCameraPartialSerialNumber;

        private boolean mSupportsCameraControl;

        private boolean mSupportsBleSensorData;

        private boolean mSupportsWidebandAudio;

        private boolean mSupportsBleMasterAndSlave;

        private boolean mSupportsSoftTubes;

        private boolean mIsNewMediaAvailable;

        /**
         * Package-private, so builders are created only by code in this package, such as the
         * parser.
         */
        Builder() {
        }

        public Builder setPairing(boolean isPairing) {
            mIsPairing = isPairing;
            return this;
        }

        public Builder setWifiOn(boolean isWifiOn) {
            mIsWifiOn = isWifiOn;
            return this;
        }

        public Builder setHostPowerOn(boolean isHostPowerOn) {
            mIsHostPowerOn = isHostPowerOn;
            return this;
        }

        public Builder setCentralRole(boolean isCentralRole) {
            mIsCentralRole = isCentralRole;
            return this;
        }

        public Builder setWireless20Camera(boolean isWireless20Camera) {
            mIsWireless20Camera = isWireless20Camera;
            return this;
        }

        public Builder setCameraModelId(int cameraModelId) {
            mCameraModelId = cameraModelId;
            return this;
        }

        public Builder setCameraPartialWifiMacAddress(String cameraPartialWifiMacAddress) {
            mCameraPartialWifiMacAddress = cameraPartialWifiMacAddress;
            return this;
        }

        public Builder setCameraHash(String cameraHash) {
            mCameraHash = cameraHash;
            return this;
        }

        public Builder setCameraPartialSerialNumber(String cameraPartialSerialNumber) {
            mCameraPartialSerialNumber = cameraPartialSerialNumber;
            return this;
        }

        public Builder setSupportsCameraControl(boolean supportsCameraControl) {
            mSupportsCameraControl = supportsCameraControl;
            return this;
        }

        public Builder setSupportsBleSensorData(boolean supportsBleSensorData) {
            mSupportsBleSensorData = supportsBleSensorData;
            return this;
        }

        public Builder setSupportsWidebandAudio(boolean supportsWidebandAudio) {
            mSupportsWidebandAudio = supportsWidebandAudio;
            return this;
        }

        public Builder setSupportsBleMasterAndSlave(boolean supportsBleMasterAndSlave) {
            mSupportsBleMasterAndSlave = supportsBleMasterAndSlave;
            return this;
        }

        public Builder setSupportsSoftTubes(boolean supportsSoftTubes) {
            this.mSupportsSoftTubes = supportsSoftTubes;
            return this;
        }

        public Builder setNewMediaAvailable(boolean isNewMediaAvailable) {
            this.mIsNewMediaAvailable = isNewMediaAvailable;
            return this;
        }

        /**
         * Each call makes a new instance from the current fields, so one builder can produce
         * several results.
         */
        public BleCameraScanData build() {
            return new BleCameraScanData(mIsHostPowerOn, mIsWifiOn, mIsPairing, mIsCentralRole, mIsWireless20Camera,
                    mCameraModelId, mCameraPartialWifiMacAddress, mCameraHash,
                    mCameraPartialSerialNumber,
                    mSupportsCameraControl,
                    mSupportsBleSensorData,
                    mSupportsWidebandAudio,
                    mSupportsBleMasterAndSlave,
                    mSupportsSoftTubes,
                    mIsNewMediaAvailable);
        }
    }


}
