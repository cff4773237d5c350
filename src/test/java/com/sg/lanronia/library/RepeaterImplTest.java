/*
 * Drives the repeater through init, preview, start and stop against a camera server started per
 * test, a pass-through AVC decoder and a loopback ingest that takes one connection. The ingest's
 * reader thread splits what the repeater sends into records, each with an 18-byte header holding a
 * big-endian length at offset 10, and keeps them in order. Each step is awaited by polling the
 * last state the repeater reported, and the test finally compares the whole state sequence. The
 * two phone networks are described through Robolectric's connectivity shadow after init, and the
 * main looper is then advanced so their callbacks run.
 */
package com.sg.lanronia.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import camera.CameraServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The repeater driven as live/gopro/GoProController drives it: init, preview on a SurfaceView
 * once the phone has the camera's Wi-Fi and a cellular network (Robolectric's connectivity shadow),
 * start(new Parameters(url)) relaying the camera stand-in's preview to a loopback ingest, stop,
 * release.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepeaterImplTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written through the repeater's listeners and read by the polling test thread, hence
     * synchronized.
     */
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Every record the ingest received, header included, in arrival order.
     */
    private final List<byte[]> records = Collections.synchronizedList(new ArrayList<byte[]>());
    private CameraServer camera;
    private ServerSocket ingest;

    @Before
    public void startTheCameraAndTheIngest() throws IOException {
        camera = CameraServer.start();
        // Decoder buffers of 4096 bytes each, with input copied to output unchanged.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // Port 0 lets the system pick a free port, which getLocalPort reads back when the URL is
        // built; the backlog is 1.
        ingest = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread reader = new Thread(() -> {
            // Only one connection is accepted; the thread ends when the repeater closes it or the
            // socket breaks, and closing the server in stopThem ends an accept that is still
            // blocked.
            try (Socket socket = ingest.accept(); DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte[] head = new byte[18];
                    in.readFully(head);
                    // The array size is 18 plus the payload length read from header bytes 10 to
                    // 17.
                    byte[] record = Arrays.copyOf(head, 18 + (int) ByteBuffer.wrap(head, 10, 8).getLong());
                    in.readFully(record, 18, record.length - 18);
                    records.add(record);
                }
            } catch (IOException closed) {
                // the repeater closed its link
            }
        });
        // A daemon, so a reader that is still blocked does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    @After
    public void stopThem() throws IOException {
        camera.stop();
        ingest.close();
    }

    @Test
    public void relaysTheCameraPreviewToTheIngest() throws Exception {
        RepeaterImpl repeater = new RepeaterImpl();
        // init must return 0, and its states go to the same list as all the later ones.
        assertEquals(0, repeater.init(context, states::add));
        ShadowConnectivityManager connectivity = shadowOf(context.getSystemService(ConnectivityManager.class));
        // The networks are described only after init and with callbacks enabled, as network 1 on
        // Wi-Fi and network 2 on cellular.
        connectivity.setNetworkCallbacksEnabled(true);
        connectivity.setNetworkCapabilities(ShadowNetwork.newInstance(1), network(NetworkCapabilities.TRANSPORT_WIFI));
        connectivity.setNetworkCapabilities(ShadowNetwork.newInstance(2), network(NetworkCapabilities.TRANSPORT_CELLULAR));
        // the callbacks run on the main looper; the sockets are bound 10 ms later (Robolectric's clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The run must reach state 64 before the preview is asked for.
        awaitState(64);

        SurfaceView surfaceView = new SurfaceView(context);
        // The view is given a parent layout before it is handed to preview.
        new FrameLayout(context).addView(surfaceView);
        assertEquals(0, repeater.preview(surfaceView, states::add));
        // the decoder got the stream's configuration: the preview shows
        awaitState(32);
        // Besides the state, the camera server itself must report that its preview is on.
        assertTrue(camera.isPreviewOn());

        List<Integer> stops = Collections.synchronizedList(new ArrayList<Integer>());
        // The URL uses the port the ingest was given; the third listener feeds the stops list.
        assertEquals(0, repeater.start(new Parameters("rtmp://127.0.0.1:" + ingest.getLocalPort() + "/live/l2"),
                bits -> { }, bits -> { }, stops::add, size -> { }));
        awaitState(2);
        // Waits up to 250 * 20 ms = 5 s for 20 records; if fewer arrive, the subList below throws.
        for (int i = 0; i < 250 && records.size() < 20; i++) {
            Thread.sleep(20);
        }
        // the camera's codec configuration first, then its video (2) and audio (3) packets
        byte[] config = records.get(0);
        assertEquals(0, config[0]);
        // Payload bytes 18 to 22 of the first record must match these five bytes exactly.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, Arrays.copyOfRange(config, 18, 23));
        List<Byte> types = new ArrayList<>();
        // Records 1 to 19 must include at least one of type 2 and one of type 3; their order is
        // not checked.
        for (byte[] record : records.subList(1, 20)) {
            types.add(record[0]);
        }
        assertTrue("records " + types, types.contains((byte) 2) && types.contains((byte) 3));

        assertEquals(0, repeater.stop());
        awaitState(1);
        // The full ordered state sequence; any extra, missing or reordered state fails here.
        assertEquals(Arrays.asList(1, 64, 32, 4, 2, 8, 1), states);
        // The stop listener must have been called exactly once, with the value 1.
        assertEquals(Collections.singletonList(1), stops);
        repeater.release();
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

    private void awaitState(int state) throws InterruptedException {
        // Polls every 20 ms, up to 750 times (about 15 s), then asserts on the last state; an
        // empty list makes the final get throw.
        for (int i = 0; i < 750 && (states.isEmpty() || states.get(states.size() - 1) != state); i++) {
            Thread.sleep(20);
        }
        assertEquals("states " + states, state, (int) states.get(states.size() - 1));
    }
}
