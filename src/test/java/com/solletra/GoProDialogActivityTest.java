/*
 * Follows the app from a newly signed-up user through home and the camera screen to the live
 * screen. It runs against the backend server, a camera server started per test and Robolectric's
 * Wi-Fi and connectivity shadows. The setup makes the phone appear joined to the camera's Wi-Fi by
 * its SSID and BSSID and grants the permissions the flow needs, and the teardown stops the camera
 * server. The test waits on screens by idling the main looper between checks, until a condition
 * holds or about 10 s pass. The networks are described only after the live screen is built, and
 * the test ends once the camera reports its preview on.
 */
package com.solletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.live.LiveActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import camera.CameraServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Once the app knows of the action camera, home opens the camera screen, which connects to
 * the camera on the current Wi-Fi, shows its model, battery and free space, and opens the live
 * screen in camera mode.
 */
@RunWith(RobolectricTestRunner.class)
public class GoProDialogActivityTest {

    private CameraServer camera;

    @Before
    public void joinTheCamerasWifi() throws IOException {
        // Needed before signUp, which reaches the backend through the app's own services.
        BackendCalls.start();
        camera = CameraServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // A completed Wi-Fi connection whose SSID and BSSID are the camera server's, set as the
        // phone's current connection.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(CameraServer.SSID);
        shadowOf(joined).setBSSID(CameraServer.MAC);
        shadowOf(joined).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(joined);
        // Granted before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopTheCamera() throws IOException {
        camera.stop();
    }

    @Test
    public void homeOpensTheCameraScreenWhichShowsTheCameraAndOpensItsLive() throws Exception {
        AsalamApplication app = (AsalamApplication) RuntimeEnvironment.getApplication();
        // A fresh account on each run; validate then stores it as the signed-in user.
        User user = BackendCalls.signUp("gopro");
        new UserData(app).validate(app, user);
        // The local broadcast is delivered through the main looper, so the looper is idled before
        // isGoPro is checked.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("GO_PRO_AVAILABLE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isGoPro());

        // Home is built with the user's hash and must start the camera screen right away; that
        // intent is then used to build the dialog.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("hash", user.getHash())).setup().get();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(GoProDialogActivity.class.getName(), opened.getComponent().getClassName());

        final GoProDialogActivity dialog = Robolectric.buildActivity(GoProDialogActivity.class, opened).setup().get();
        // Only the free-space text is awaited; status and battery are checked without waiting, so
        // they must already be set by the time the space shows.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(dialog, R.id.space).equals("Free space: 30 gb");
            }
        });
        assertEquals("Connected to Hero4 Black", text(dialog, R.id.status));
        assertEquals("Battery: 87%", text(dialog, R.id.battery));

        // The open-preview button must be visible before it is clicked, and the click must start
        // the live screen with the GoProMode action.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.open_preview).getVisibility());
        dialog.findViewById(R.id.open_preview).performClick();
        Intent live = shadowOf(dialog).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("GoProMode", live.getAction());

        // the live screen in camera mode starts the camera's preview through the repeater, which
        // needs the phone's Wi-Fi (the camera) and cellular (the ingest) networks
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // The decoder is registered before the live screen is built, and the networks are
        // described after it, with callbacks enabled, as network 1 on Wi-Fi and network 2 on
        // cellular.
        Robolectric.buildActivity(LiveActivity.class, live).setup();
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkCallbacksEnabled(true);
        connectivity.setNetworkCapabilities(ShadowNetwork.newInstance(1), network(NetworkCapabilities.TRANSPORT_WIFI));
        connectivity.setNetworkCapabilities(ShadowNetwork.newInstance(2), network(NetworkCapabilities.TRANSPORT_CELLULAR));
        // Advances the main looper's clock by 10 ms so the network callbacks, and anything they
        // post, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Passes once the camera server reports its preview on.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.isPreviewOn();
            }
        });
    }

    private static NetworkCapabilities network(int transport) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        // Both networks get the same five capabilities, so they differ only in their transport.
        for (int capability : new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
                NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED}) {
            shadowOf(capabilities).addCapability(capability);
        }
        return capabilities;
    }

    private static String text(GoProDialogActivity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if no such view is found.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Checks, idles the main looper and sleeps 20 ms, up to 500 times (about 10 s), then
        // asserts one last check, so a condition that turns true during the final step still
        // passes.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
