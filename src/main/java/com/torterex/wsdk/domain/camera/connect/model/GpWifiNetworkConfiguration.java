/*
 * Holds the Wi-Fi details of a camera network (IP, MAC, SSID and two monitors) and is only created
 * through its Builder, which copies its fields into final fields. The builder exposes setters just
 * for SSID and MAC, so the IP keeps the camera host constant and both monitors keep their EMPTY
 * defaults. GpConnectionRequest reads these getters when building a Wi-Fi candidate.
 */
package com.torterex.wsdk.domain.camera.connect.model;

import com.torterex.common.GPCommon;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

public class GpWifiNetworkConfiguration {
    private final String mIpAddress;
    private final String mMacAddress;
    private final IDisconnectionMonitor mDisconnectionMonitor;
    private final ICameraNetworkMonitor mCameraNetworkDetector;
    private final String mSsid;

    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private GpWifiNetworkConfiguration(Builder builder)
    {
        mIpAddress = builder.ipAddress;
        mMacAddress = builder.macAddress;
        mDisconnectionMonitor = builder.disconnectionMonitor;
        mCameraNetworkDetector = builder.cameraNetworkDetector;
        mSsid = builder.ssid;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public IDisconnectionMonitor getDisconnectionMonitor() {
        return mDisconnectionMonitor;
    }

    public ICameraNetworkMonitor getCameraNetworkDetector() {
        return mCameraNetworkDetector;
    }

    public String getSsid() {
        return mSsid;
    }

    /**
     * Every field has a non-null default, so getters return non-null values unless a setter was
     * given null.
     */
    public static class Builder
    {
        /**
         * The camera's address from the hosts setting, used because the builder offers no way to
         * change it.
         */
        private String ipAddress = GPCommon.CAMERA_HOST;
        /**
         * Stays an empty string unless setSsid is called; setSsid(null) stores null.
         */
        private String ssid = "";
        private String macAddress = "";
        private boolean connectOnCurrentNetwork = false;
        /**
         * EMPTY monitors stand in for real ones, since no setter can replace them.
         */
        private IDisconnectionMonitor disconnectionMonitor = IDisconnectionMonitor.EMPTY;
        private ICameraNetworkMonitor cameraNetworkDetector = ICameraNetworkMonitor.EMPTY;

        public Builder() {
        }

        public Builder setSsid(String ssid)
        {
            this.ssid = ssid;
            return this;
        }

        public Builder setMacAddress(String value)
        {
            this.macAddress = value;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several configurations.
         */
        public GpWifiNetworkConfiguration build()
        {
            return new GpWifiNetworkConfiguration(this);
        }
    }
}
