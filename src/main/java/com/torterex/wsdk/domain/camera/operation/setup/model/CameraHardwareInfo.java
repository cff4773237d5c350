/*
 * Holds a fixed snapshot of a camera's model, firmware, serial, board and access-point details. It
 * is built either from a JSON info response or field by field through the nested Builder.
 * newInstance parses the stream with Gson into GsonCameraInfoResponse, copies the info fields into
 * a Builder and passes that Builder to the private constructor. That constructor is the only place
 * the public final fields get their values. Some getters expose fields under other names, for
 * example getWifiMacAddress returns ApMacAddress and getSsid returns ApSsid.
 */
package com.torterex.wsdk.domain.camera.operation.setup.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.torterex.common.GPStreamUtil;
import com.torterex.wsdk.domain.camera.setting.parser.GsonCameraInfoResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class CameraHardwareInfo {

    public int getModelNumber() {
        return ModelNumber;
    }

    public String getFirmwareVersion() {
        return FirmwareVersion;
    }

    public String getWifiMacAddress() {
        return ApMacAddress;
    }

    public String getWifiFirmwareVersion() {
        return WifiFirmwareVersion;
    }

    public String getSsid() {
        return ApSsid;
    }

    public boolean isDefaultCredentials() {
        return IsDefaultCredentials;
    }

    public String getSerial() {
        return SerialNumber;
    }

    /**
     * The public final fields can be read directly or through the getters; both give the same
     * value, assigned once in the constructor.
     */
    public final int ModelNumber;

    public final String ModelName;

    public final String FirmwareVersion;
    public final String WifiFirmwareVersion;

    public final String SerialNumber;

    public final String BoardType;

    public final String ApMacAddress;

    public final String ApSsid;

    public final boolean IsDefaultCredentials;

    public final String BluetoothAddress;

    /**
     * Reads the whole stream through an InputStreamReader with the platform default charset, then
     * hands the reader to GPStreamUtil.closeQuietly once parsing is done, so jsonData should not
     * be reused by the caller.
     */
    public static CameraHardwareInfo newInstance(final InputStream jsonData) {
        Reader json = new InputStreamReader(jsonData);
        GsonCameraInfoResponse wrapper = new Gson().fromJson(json, GsonCameraInfoResponse.class);
        GPStreamUtil.closeQuietly(json);

        Builder builder = new Builder();
        builder.setModelNumber(wrapper.info.model_number);
        builder.setModelName(wrapper.info.model_name);
        builder.setFirmwareVersion(wrapper.info.firmware_version);
        builder.setSerialNumber(wrapper.info.serial_number);
        builder.setBoardType(wrapper.info.board_type);
        builder.setWifiMacAddress(wrapper.info.ap_mac);
        builder.setSsid(wrapper.info.ap_ssid);
        // Only the exact string "1" marks default credentials; "0", null or any other value gives
        // false.
        builder.setDefaultCredentials("1".equals(wrapper.info.ap_has_default_credentials));
        // No wifi firmware version or Bluetooth address is set on this path, so the constructor
        // fills WifiFirmwareVersion from FirmwareVersion and BluetoothAddress stays null.
        return new CameraHardwareInfo(builder);
    }

    private CameraHardwareInfo(Builder builder) {
        this.ModelNumber = builder.mModelNumber;
        this.ModelName = builder.mModelName;
        this.FirmwareVersion = builder.mFirmwareVersion;
        // TextUtils.isEmpty is true for null and for "", so either falls back to the main firmware
        // version: builder values "" and "1.0" give WifiFirmwareVersion "1.0".
        this.WifiFirmwareVersion = TextUtils.isEmpty(builder.mWifiFirmwareVersion) ? this.FirmwareVersion : builder.mWifiFirmwareVersion;
        this.SerialNumber = builder.mSerialNumber;
        this.BoardType = builder.mBoardType;
        this.ApMacAddress = builder.mWifiMacAddress;
        this.ApSsid = builder.mSsid;
        this.IsDefaultCredentials = builder.mIsDefaultCredentials;
        this.BluetoothAddress = builder.mBluetoothAddress;
    }

    /**
     * Mutable accumulator whose setters overwrite one field each and return the same Builder for
     * chaining. Fields never set stay null, 0 or false in the built object.
     */
    public static class Builder {

        private String mWifiFirmwareVersion;

        private String mBoardType;

        private String mSerialNumber;

        private String mModelName;

        private String mFirmwareVersion;

        private int mModelNumber;

        private String mWifiMacAddress;

        private String mSsid;

        private boolean mIsDefaultCredentials;

        private String mBluetoothAddress;

        public Builder() {
        }

        public CameraHardwareInfo.Builder setDefaultCredentials(final boolean defaultCredentials) {
            this.mIsDefaultCredentials = defaultCredentials;
            return this;
        }

        public CameraHardwareInfo.Builder setSerialNumber(final String serialNumber) {
            this.mSerialNumber = serialNumber;
            return this;
        }

        public CameraHardwareInfo.Builder setModelNumber(final int modelNumber) {
            this.mModelNumber = modelNumber;
            return this;
        }

        public CameraHardwareInfo.Builder setFirmwareVersion(final String firmwareVersion) {
            this.mFirmwareVersion = firmwareVersion;
            return this;
        }

        public CameraHardwareInfo.Builder setWifiFirmwareVersion(final String wifiFirmwareVersion) {
            this.mWifiFirmwareVersion = wifiFirmwareVersion;
            return this;
        }

        public CameraHardwareInfo.Builder setWifiMacAddress(final String wifiMacAddress) {
            this.mWifiMacAddress = wifiMacAddress;
            return this;
        }

        public CameraHardwareInfo.Builder setSsid(final String ssid) {
            this.mSsid = ssid;
            return this;
        }

        public CameraHardwareInfo.Builder setModelName(final String modelName) {
            this.mModelName = modelName;
            return this;
        }

        public CameraHardwareInfo.Builder setBoardType(final String boardType) {
            this.mBoardType = boardType;
            return this;
        }

        /**
         * Turns null and "" into "", so after this call the built BluetoothAddress is never null;
         * if the setter is never called the field stays null.
         */
        public Builder setBluetoothAddress(String bluetoothAddress) {
            if (TextUtils.isEmpty(bluetoothAddress)) {
                mBluetoothAddress = "";
            } else {
                this.mBluetoothAddress = bluetoothAddress;
            }
            return this;
        }

        /**
         * Each call makes a new instance from the current values, so one Builder can produce
         * several objects and later setter calls do not affect ones already built.
         */
        public CameraHardwareInfo build() {
            return new CameraHardwareInfo(this);
        }
    }
}
