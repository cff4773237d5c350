package com.torterex.wsdk.domain.camera.operation.setting.model;

/**
 * The name and password of a camera's Wi-Fi access point.
 */
public class WifiConfig {
    public final String Ssid;
    public final String Pwd;

    public WifiConfig(String ssid, String pwd) {
        Ssid = ssid;
        Pwd = pwd;
    }
}
