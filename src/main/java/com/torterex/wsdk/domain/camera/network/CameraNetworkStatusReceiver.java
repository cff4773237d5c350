/*
 * Passes Wi-Fi and BLE camera connection changes around as app broadcasts. Senders build intents
 * with createWifiBroadcast or createBleBroadcast, and receivers register a subclass with
 * createFilter. onReceive reads the SSID or MAC extra and calls the matching callback. Subclasses
 * must handle connect and disconnect for both transports, and the two scanning callbacks do
 * nothing unless overridden.
 */
package com.torterex.wsdk.domain.camera.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public abstract class CameraNetworkStatusReceiver extends BroadcastReceiver {
    public static final String TAG = CameraNetworkStatusReceiver.class.getSimpleName();

    /**
     * Lists all six actions that onReceive handles, including the two scanning actions that no
     * helper here builds; a receiver registered with a narrower filter misses whatever it leaves
     * out.
     */
    public static IntentFilter createFilter() {
        final IntentFilter filter = new IntentFilter("gopro.intent.action.DISCONNECTED_WIFI");
        filter.addAction("gopro.intent.action.CONNECTED_WIFI");
        filter.addAction("gopro.intent.action.DISCONNECTED_BLE");
        filter.addAction("gopro.intent.action.SCANNING_BLE_NETWORK");
        filter.addAction("gopro.intent.action.SCANNING_WIFI_NETWORK");
        filter.addAction("gopro.intent.action.CONNECTED_BLE");
        return filter;
    }

    /**
     * The "wifi_ssid" key must match the one onReceive reads; connected picks the CONNECTED_WIFI
     * action, otherwise DISCONNECTED_WIFI.
     */
    public static Intent createWifiBroadcast(boolean connected, String wifiSsid) {
        final Intent intent = new Intent(connected ? "gopro.intent.action.CONNECTED_WIFI" : "gopro.intent.action.DISCONNECTED_WIFI");
        intent.putExtra("wifi_ssid", wifiSsid);
        return intent;
    }

    /**
     * Same pattern for BLE, with the address stored under "ble_mac".
     */
    public static Intent createBleBroadcast(boolean connected, String bleMacAddress) {
        final Intent intent = new Intent(connected ? "gopro.intent.action.CONNECTED_BLE" : "gopro.intent.action.DISCONNECTED_BLE");
        intent.putExtra("ble_mac", bleMacAddress);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String ssid;
        String btAddr;
        // Each case reads its extra, which is null if the sender left it out, and passes it on
        // unchanged; an action not listed here is ignored.
        switch (intent.getAction()) {
            case "gopro.intent.action.SCANNING_WIFI_NETWORK":
                ssid = intent.getStringExtra("wifi_ssid");
                Log.d(TAG, this + ": scahing for WIFI " + ssid);
                onWifiScanning(ssid);
                break;
            case "gopro.intent.action.CONNECTED_WIFI":
                ssid = intent.getStringExtra("wifi_ssid");
                Log.d(TAG, this + ": connected for WIFI " + ssid);
                onWifiConnected(ssid);
                break;
            case "gopro.intent.action.DISCONNECTED_WIFI":
                ssid = intent.getStringExtra("wifi_ssid");
                Log.d(TAG, this + ": disconnected for WIFI " + ssid);
                onWifiDisconnected(ssid);
                break;
            case "gopro.intent.action.CONNECTED_BLE":
                btAddr = intent.getStringExtra("ble_mac");
                Log.d(TAG, this + ": connected for BLE " + btAddr);
                onBleConnected(btAddr);
                break;
            case "gopro.intent.action.SCANNING_BLE_NETWORK":
                btAddr = intent.getStringExtra("ble_mac");
                Log.d(TAG, this + ": scanning for BLE " + btAddr);
                onBleScanning(btAddr);
                break;
            case "gopro.intent.action.DISCONNECTED_BLE":
                btAddr = intent.getStringExtra("ble_mac");
                Log.d(TAG, this + ": disconnected for BLE " + btAddr);
                onBleDisconnected(btAddr);
                break;
        }
    }

    protected abstract void onWifiConnected(String wifiSsid);
    protected abstract void onWifiDisconnected(String wifiSsid);

    /**
     * Default no-ops, so a subclass overrides only the scanning events it needs.
     */
    protected void onWifiScanning(String wifiSsid) {}
    protected void onBleScanning(String bleMacAddress) {}
    protected abstract void onBleConnected(String macAddress);
    protected abstract void onBleDisconnected(String macAddress);
}
