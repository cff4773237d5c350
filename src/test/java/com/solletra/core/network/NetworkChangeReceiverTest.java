/*
 * Checks the app's connectivity receiver. When Wi-Fi becomes the active network, it must broadcast
 * NETWORK_AVAILABLE. When a Wi-Fi network then becomes available, it must find the camera server
 * and broadcast GO_PRO_AVAILABLE. With no active network, it must broadcast NETWORK_UNAVAILABLE. A
 * recorder registered on LocalBroadcastManager appends those three actions to a list in the order
 * they arrive, and the test asserts on that list. The BoundNetwork shadow sends every connection
 * made through a Network straight to this machine, where CameraServer is started before each test
 * and stopped after it.
 */
package com.solletra.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.solletra.AsalamApplication;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import camera.CameraServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The receiver the app registers turns connectivity changes into local broadcasts and, on
 * Wi-Fi, probes for the action camera, which the app then knows of.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkChangeReceiverTest.BoundNetwork.class)
public class NetworkChangeReceiverTest {

    /** Robolectric can't open a connection through a Network (libcore's per-network lookup is
     *  Android's own): here every network is this machine's. */
    @Implements(Network.class)
    public static class BoundNetwork {
        /**
         * Replaces Network.openConnection with an ordinary URL connection, so a request bound to a
         * network still reaches the local camera server.
         */
        @Implementation
        protected URLConnection openConnection(URL url) throws IOException {
            return url.openConnection();
        }
    }

    private CameraServer camera;
    /**
     * Filled by the recorder on the main looper; the test reads the first element and the last
     * one.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        camera = CameraServer.start();
        Application app = RuntimeEnvironment.getApplication();
        BroadcastReceiver recorder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // Only these three actions are recorded; other local broadcasts never reach the list.
        for (String action : new String[]{"NETWORK_AVAILABLE", "NETWORK_UNAVAILABLE", "GO_PRO_AVAILABLE"}) {
            LocalBroadcastManager.getInstance(app).registerReceiver(recorder, new IntentFilter(action));
        }
    }

    @After
    public void tearDown() throws IOException {
        camera.stop();
    }

    @Test
    public void wifiComingUpFindsTheCameraAndLosingItIsBroadcast() throws InterruptedException {
        AsalamApplication app = (AsalamApplication) RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkCallbacksEnabled(true);

        // A connected Wi-Fi network info, which the receiver finds as the active network when the
        // broadcast below arrives.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper for two seconds runs the receiver, and whatever it posts in that
        // time, before the first assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("NETWORK_AVAILABLE", broadcasts.get(0));

        // the probe asked for the Wi-Fi network: the camera's access point comes up
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        // Capabilities of a Wi-Fi network that is unrestricted, trusted and not a VPN, attached to
        // network 1, so that any callback reading them sees Wi-Fi.
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        for (int capability : new int[]{NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN}) {
            shadowOf(wifi).addCapability(capability);
        }
        Network accessPoint = ShadowNetwork.newInstance(1);
        connectivity.setNetworkCapabilities(accessPoint, wifi);
        // Calls onAvailable on each registered callback, as the system would when the requested
        // network connects.
        for (ConnectivityManager.NetworkCallback callback : connectivity.getNetworkCallbacks()) {
            callback.onAvailable(accessPoint);
        }
        // Polls for at most five seconds. Each round sleeps, giving other threads time to work,
        // and idles the main looper to deliver what they posted there, until the app reports the
        // camera.
        for (long end = System.currentTimeMillis() + 5000; !app.isGoPro() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(broadcasts.contains("GO_PRO_AVAILABLE"));
        assertTrue(app.isGoPro());

        // A null active network info means no connection, so the action recorded last must be the
        // unavailable one.
        connectivity.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NETWORK_UNAVAILABLE", broadcasts.get(broadcasts.size() - 1));
    }
}
