/*
 * Runs discovery, connection, status polling and a photo command of the camera SDK in-process,
 * against a CameraServer started before each test and stopped after it. Before each test the
 * shadowed WifiManager lists two access points, a home network and the camera's, and reports the
 * camera's as joined. Discovery results arrive through a callback into the discovered list, which
 * the tests read after startDiscovery returns. Status changes reach the test through an
 * ICameraObserver and the camera's own getters, which await polls from the test thread.
 */
package com.torterex.wsdk.domain.camera.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import camera.CameraServer;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.ICameraObserver;
import com.torterex.wsdk.domain.camera.constants.CameraModelStrings;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionResponse;
import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.discover.contract.IWifiPairingHelper;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The action-camera SDK as GoProDialogActivity calls it, against the camera stand-in, with
 * Robolectric's Wi-Fi (and BLE) shadows as the phone's radios: the phone sees and has joined the
 * camera's access point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GpCameraConnectorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized so callback adds and the test's reads do not race; each entry is one whole
     * reported list, and the tests read the last one added.
     */
    private final List<List<GpScanRecord>> discovered = Collections.synchronizedList(new ArrayList<List<GpScanRecord>>());
    /**
     * Created in joinTheCamerasWifi and stopped in stopTheCamera, so each test gets a fresh
     * server.
     */
    private CameraServer camera;

    @Before
    public void joinTheCamerasWifi() throws IOException {
        camera = CameraServer.start();
        WifiManager wifi = context.getSystemService(WifiManager.class);
        // The home network is stronger (-40) than the camera (-60), so finding only the camera
        // afterwards shows that discovery keeps the camera's network regardless of signal
        // strength.
        shadowOf(wifi).setScanResults(Arrays.asList(accessPoint("HomeNetwork", "00:11:22:33:44:55", -40),
                accessPoint(CameraServer.SSID, CameraServer.MAC, -60)));
        // A COMPLETED supplicant state with the camera's SSID and BSSID makes the camera's network
        // the phone's current one.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(CameraServer.SSID);
        shadowOf(joined).setBSSID(CameraServer.MAC);
        shadowOf(joined).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(joined);
    }

    @After
    public void stopTheCamera() throws IOException {
        // JUnit runs @After also after a failed test, so the server is stopped either way.
        camera.stop();
    }

    @Test
    public void findsConnectsFollowsAndCommandsTheCamera() throws Exception {
        GpCameraDiscoverer discoverer = new GpCameraDiscoverer(context, EnumSet.of(GpNetworkType.WIFI),
                (source, records) -> discovered.add(records));
        // No waiting follows, so startDiscovery must have reported at least once before returning;
        // an empty discovered list would throw on the next line.
        discoverer.startDiscovery();
        GpScanRecord record = discovered.get(discovered.size() - 1).get(0);
        // Only one record, although the scan holds two access points.
        assertEquals(1, discovered.get(discovered.size() - 1).size());
        assertEquals(CameraServer.SSID, record.getDisplayName());
        discoverer.stopDiscovery();

        final List<Integer> connection = new ArrayList<>();
        // A lookup that names nothing, so every label comes from the camera definitions
        // themselves.
        GpConnectionResponse response = new GpCameraConnector(context, new ILabelLookup() {
            @Override
            public String getLabel(String settingKey) {
                return null;
            }

            @Override
            public String getOptionLabel(String settingOptionKey) {
                return null;
            }
        }).connectOnCurrentWifiNetwork(new IConnectionListener() {
            @Override
            public void onConnectionStatusChanged(int status) {
                connection.add(status);
            }

            @Override
            public void onWifiPairingNeeded(IWifiPairingHelper pairingHelper, int attempt) {
                connection.add(-attempt);
            }
        });
        assertTrue(response.getErrorMessage(), response.isSuccess());
        // Exactly statuses 1 then 2 and no pairing entry: the joined network was enough.
        assertEquals(Arrays.asList(1, 2), connection);
        final GoProCamera goPro = response.getCamera();
        assertEquals("Hero4 Black", CameraModelStrings.toDisplayString(goPro.getModelString()));
        // the camera's settings.json (5.0, video settings only) gave way to the bundled 5.1 one
        assertEquals("Color", goPro.findSetting("7").getDisplayName());

        // The observer appends the battery text from whichever thread notifies it, hence the
        // synchronized list.
        final List<String> battery = Collections.synchronizedList(new ArrayList<String>());
        ICameraObserver observer = (changed, facade, fields) -> battery.add(facade.getCameraBatteryText());
        goPro.registerObserver(observer);
        // The returned value is the handle stopStatusUpdating needs later to end this polling.
        String updating = goPro.startStatusUpdating();
        // 30L * 1024 * 1024 is 31457280, the free space expected at start; the long literal keeps
        // the product in long arithmetic. The "87%" text can only arrive through an observer
        // notification.
        await(() -> goPro.getRemainingSpace() == 30L * 1024 * 1024 && battery.contains("87%"));
        assertEquals(CameraModes.Video, goPro.getMode());

        // a photo: the camera's mode, picture count and free space follow
        assertTrue(goPro.getControlGateway().changeCameraModeGroup(CameraModes.ModeGroup.Photo).isSuccess());
        assertTrue(goPro.getControlGateway().setShutter(true).isSuccess());
        // One photo: the free space drops by 4096, from 31457280 to 31453184, and the count on the
        // card goes to 1.
        await(() -> goPro.getMode() == CameraModes.Photo && goPro.getPhotosOnCard() == 1
                && goPro.getRemainingSpace() == 30L * 1024 * 1024 - 4096);
        // Teardown runs in reverse of setup: observer off, polling stopped with its handle, then
        // finish.
        goPro.unregisterObserver(observer);
        goPro.stopStatusUpdating(updating);
        goPro.finish();
    }

    /** The camera's BLE advert merges with its access point into one record. */
    @Test
    public void mergesTheCamerasBleAdvertWithItsAccessPoint() throws Exception {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        // Enabled so the BLE side of discovery has a working adapter.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("C4:0B:A5:05:05:09");
        shadowOf(device).setName("GoPro 0509");
        // ScanRecord.parseFromBytes turns these bytes into the scan record that the shadowed
        // scanner hands out with the result.
        byte[] advert = {
                2, 0x01, 0x06,
                // the GoProCP service (0000fea6-0000-1000-8000-00805f9b34fb), 16-bit form
                3, 0x03, (byte) 0xa6, (byte) 0xfe,
                // GoPro (754): schema 1, power and Wi-Fi on, model 19, camera control, hash
                14, (byte) 0xff, (byte) 0xf2, 0x02, 1, 0x03, 19, 0x01, 0, 1, 2, 3, 4, 5, 6,
                // service data: the Wi-Fi MAC's last four bytes, a partial serial number
                9, 0x16, (byte) 0xa6, (byte) 0xfe, (byte) 0x85, 0x05, 0x05, 0x09, 0x55, 0x09};
        // The result carries an RSSI of -55 and a timestamp of 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advert), -55, 0));

        // Both network types are requested, so the advert and the access point can be merged.
        GpCameraDiscoverer discoverer = new GpCameraDiscoverer(context, EnumSet.of(GpNetworkType.WIFI, GpNetworkType.BLE),
                (source, records) -> discovered.add(records));
        discoverer.startDiscovery();
        List<GpScanRecord> records = discovered.get(discovered.size() - 1);
        discoverer.stopDiscovery();
        // One record with both types: the BLE device was matched to the camera's access point
        // rather than listed on its own. The display name comes from the Wi-Fi side, and the BLE
        // address travels as an extra.
        assertEquals(1, records.size());
        assertEquals(EnumSet.of(GpNetworkType.WIFI, GpNetworkType.BLE), records.get(0).getTypes());
        assertEquals(CameraServer.SSID, records.get(0).getDisplayName());
        assertEquals("C4:0B:A5:05:05:09", records.get(0).getExtra(GpScanRecord.BLE_MAC_ADDRESS_EXTRA));
    }

    /**
     * Builds a Wi-Fi scan entry with only SSID, BSSID and signal level set; the other fields keep
     * their defaults.
     */
    private static android.net.wifi.ScanResult accessPoint(String ssid, String bssid, int level) {
        android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    /**
     * Waits up to 500 rounds of 20 ms, about ten seconds, without idling any looper, so it relies
     * on the camera's own threads to change the state; the last assertTrue checks once more at the
     * deadline.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
