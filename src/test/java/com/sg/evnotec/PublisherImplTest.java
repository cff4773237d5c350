/*
 * Exercises the publisher end to end against Robolectric's camera, codec and audio shadows and a
 * loopback TCP ingest that splits each connection into records with an 18-byte header. The setup
 * gives both cameras a preview size and registers a pass-through AVC encoder and a microphone
 * paced in real time. It starts the ingest on the port from the hosts resource, and the teardown
 * closes the ingest's server socket, which ends its accept loop. The main test expects two
 * connections: the first carries the whole speed-test resource, and the second carries the stream.
 * Synthetic NV21 preview frames are fed into the stream through the camera shadow before and after
 * a camera switch. Every wait is a bounded polling loop that ends in an assertion, and the states
 * the publisher reports are collected in order.
 */
package com.sg.evnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;
import android.widget.FrameLayout;

import com.sg.evnotec.callbacks.OnConnectionStateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The live publisher driven as live/camera/CameraController drives it, sending to a loopback
 * ingest on the port of the hosts setting. Robolectric's camera, codec and audio shadows are the
 * phone: two cameras with a 16:9 preview size, an AVC encoder that takes NV12 and passes it through,
 * a microphone paced in real time. The preview frames fed to the camera are the input.
 */
@RunWith(RobolectricTestRunner.class)
public class PublisherImplTest {
    /**
     * Preview size given to both cameras; 1280x720 halves exactly to the 640x360 stream in both
     * directions.
     */
    private static final int CAMERA_WIDTH = 1280, CAMERA_HEIGHT = 720;
    /**
     * Byte size of one 640x360 4:2:0 frame: 230400 luma bytes plus half as many chroma bytes,
     * 230400 + 115200 = 345600; used both as the encoder's buffer size and as the expected payload
     * of a video record.
     */
    private static final int STREAM_FRAME = 640 * 360 * 3 / 2;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized so the publisher's listener and the polling test thread can use it at once;
     * awaitState reads only its last element, while the main test compares the whole sequence.
     */
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
    private Ingest ingest;
    private int port;

    @Before
    public void setUpThePhoneAndTheIngest() throws IOException {
        // Both camera ids, 0 and 1, get the 1280x720 preview size, so the back and front cameras
        // can each be opened later; each camera is released again right away.
        for (int id = 0; id < 2; id++) {
            Camera camera = Camera.open(id);
            shadowOf(camera.getParameters()).addSupportedPreviewSize(CAMERA_WIDTH, CAMERA_HEIGHT);
            camera.release();
        }
        // Registers an AVC encoder that offers only the semi-planar (NV12) colour format at
        // 640x360, for a publisher that picks its encoder and colour format from the codec list.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 360))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        // The encoder copies each input buffer to its output unchanged, with one stream frame per
        // buffer, so a video record's payload is the raw NV12 frame the publisher produced.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(STREAM_FRAME, STREAM_FRAME,
                (in, out) -> out.put(in)));
        // Returns every requested byte but first sleeps for the time those bytes last at 44100
        // two-byte samples per second: 4096 bytes sleep 4096000 / 88200 = 46 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / (44100 * 2));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread still sees it after the
                    // sleep is cut short.
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        Properties hosts = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/hosts.properties")) {
            hosts.load(in);
        }
        // The rtmp.host value has the form host:port, and the part after the first colon is the
        // port; a value without a colon throws ArrayIndexOutOfBoundsException here.
        port = Integer.parseInt(hosts.getProperty("rtmp.host").split(":")[1]);
        // The ingest is already accepting before any test code runs, so the publisher's first
        // connection finds a listener.
        ingest = new Ingest(port);
    }

    @After
    public void closeTheIngest() throws IOException {
        // Closing the server socket makes accept throw in the ingest thread, which ends its loop;
        // the connection threads are daemons and end with their own streams.
        ingest.server.close();
    }

    @Test
    public void streamsTheCameraToTheIngestAcrossACameraSwitch() throws Exception {
        PublisherImpl publisher = new PublisherImpl();
        publisher.setDisplayRotation(Surface.ROTATION_0);
        assertEquals(0, publisher.initPublisher(Camera.CameraInfo.CAMERA_FACING_BACK, new FrameLayout(context), context,
                state -> states.add(state)));
        awaitState(0);
        // The speed test sent the whole bundled test stream, record by record, to the ingest.
        ingest.connection(0).awaitClosed();
        // The byte count includes the record headers, so this equality holds only when the speed
        // test sends the resource's bytes unchanged; the count is final only after the connection
        // has closed.
        assertEquals(rawLength(R.raw.bitrate_test), ingest.connection(0).bytes);

        // connects[0] counts onConnect calls and connects[1] counts onDisconnect calls; an array
        // lets the anonymous listener change them.
        final int[] connects = new int[2];
        assertEquals(0, publisher.startStream("rtmp://127.0.0.1:" + port + "/live/l1", bitrate -> { }, kilobytes -> { },
                new OnConnectionStateListener() {
                    @Override
                    public void onConnect() {
                        connects[0]++;
                    }

                    @Override
                    public void onDisconnect() {
                        connects[1]++;
                    }
                }));
        awaitState(1);
        // The second accepted connection is the stream; connection(1) waits up to 5 s for it.
        Ingest.Connection stream = ingest.connection(1);
        // Feeding stops as soon as three video records have arrived.
        feedFrames(publisher, stream, 3);
        // Codec configs first (audio 1, video 0), then frames: the 1280x720 NV21 preview scaled to
        // 640x360 NV12 (U before V).
        assertEquals(Arrays.asList((byte) 1, (byte) 0), Arrays.asList(stream.packets.get(0)[0], stream.packets.get(1)[0]));
        // The first record of type 2 is the first video frame, and its payload starts after the
        // 18-byte header.
        byte[] frame = stream.firstVideoFrame();
        assertEquals(STREAM_FRAME, frame.length - 18);
        // Luma at stream pixel (10, 7) lies 640 * 7 + 10 bytes past the header and must be 34,
        // which is the fed luma x + y at camera pixel (20, 14), as a 2:1 scale that samples camera
        // pixel (2x, 2y) gives.
        assertEquals(2 * 10 + 2 * 7, frame[18 + 640 * 7 + 10]);
        // The chroma plane starts 640 * 360 bytes past the header; the preview has V 0x40 at even
        // offsets and U 0xC0 at odd ones, so in NV12 order the first pair must read 0xC0 and then
        // 0x40.
        assertEquals(Arrays.asList((byte) 0xC0, (byte) 0x40), Arrays.asList(frame[18 + 640 * 360], frame[19 + 640 * 360]));

        // switchCamera must return 0, the state must settle back to 1 and the front camera must be
        // the last one opened.
        assertEquals(0, publisher.switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT));
        awaitState(1);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // Asks for three more video records than have arrived so far, so frames must keep flowing
        // from the new camera.
        feedFrames(publisher, stream, stream.videoFrames() + 3);

        assertEquals(0, publisher.stopStream());
        awaitState(0);
        stream.awaitClosed();
        // Taken before releasePublisher so that the released camera's shadow can still be checked
        // afterwards.
        Camera camera = publisher.getCamera();
        publisher.releasePublisher();
        assertTrue(shadowOf(camera).isReleased());
        // Every state the listener reported during the run, in order; any extra, missing or
        // reordered state fails here.
        assertEquals(Arrays.asList(9, 0, 3, 1, 5, 6, 1, 4, 0), states);
        assertEquals(Arrays.asList(2, 1), Arrays.asList(connects[0], connects[1]));
        // No connection beyond the speed test and the stream may have been opened.
        assertEquals(2, ingest.connections.size());
    }

    @Test
    public void startsOnACameraWithOnly4By3PreviewSizes() throws Exception {
        for (int id = 0; id < 2; id++) {
            Camera camera = Camera.open(id);
            // Resets each camera's preview sizes and then adds only 640x480, so no 16:9 size is
            // offered and the publisher must still start and reach state 0.
            shadowOf(camera.getParameters()).initSupportedPreviewSizes();
            shadowOf(camera.getParameters()).addSupportedPreviewSize(640, 480);
            camera.release();
        }
        PublisherImpl publisher = new PublisherImpl();
        publisher.setDisplayRotation(Surface.ROTATION_0);
        assertEquals(0, publisher.initPublisher(Camera.CameraInfo.CAMERA_FACING_BACK, new FrameLayout(context), context,
                state -> states.add(state)));
        awaitState(0);
        publisher.releasePublisher();
    }

    private void awaitState(int state) throws InterruptedException {
        // Polls every 20 ms, up to 500 times (about 10 s), until the last reported state equals
        // the wanted one; earlier states don't matter, and if no state was reported at all, the
        // final get(-1) throws.
        for (int i = 0; i < 500 && (states.isEmpty() || states.get(states.size() - 1) != state); i++) {
            Thread.sleep(20);
        }
        assertEquals("states " + states, state, (int) states.get(states.size() - 1));
    }

    /** Preview frames until the ingest has that many video frames: luma x + y, V 0x40 and U 0xC0. */
    private void feedFrames(PublisherImpl publisher, Ingest.Connection stream, int videoFrames) throws InterruptedException {
        // One 1280x720 NV21 frame: 921600 luma bytes followed by 460800 interleaved V/U bytes.
        byte[] nv21 = new byte[CAMERA_WIDTH * CAMERA_HEIGHT * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            int luma = CAMERA_WIDTH * CAMERA_HEIGHT;
            // Luma is column plus row cast to a byte, so it wraps above 255 (1279 + 719 = 1998
            // becomes 1998 - 1792 = 206); in the chroma part, even offsets get 0x40 and odd ones
            // get 0xC0.
            nv21[i] = (byte) (i < luma ? i % CAMERA_WIDTH + i / CAMERA_WIDTH : (i - luma) % 2 == 0 ? 0x40 : 0xC0);
        }
        // Pushes the same frame through the camera's preview callback about every 33 ms, up to 300
        // times (about 10 s), until the ingest has counted enough video records.
        for (int i = 0; i < 300 && stream.videoFrames() < videoFrames; i++) {
            shadowOf(publisher.getCamera()).invokePreviewCallback(nv21);
            Thread.sleep(33);
        }
        assertTrue("video frames " + stream.videoFrames(), stream.videoFrames() >= videoFrames);
    }

    private int rawLength(int id) throws IOException {
        try (InputStream in = context.getResources().openRawResource(id)) {
            int length = 0;
            // Adds up the counts of 4096-byte reads until read returns -1 at the end of the
            // resource.
            for (int n; (n = in.read(new byte[4096])) > 0; length += n) { }
            return length;
        }
    }

    /** Accepts connections and keeps each one's records: type, flags, pts, length, bytes. */
    private static class Ingest extends Thread {
        final ServerSocket server;
        /**
         * Synchronized because the accept thread adds to it while test code reads it; a
         * connection's index is its order of acceptance.
         */
        final List<Connection> connections = Collections.synchronizedList(new ArrayList<Connection>());

        Ingest(int port) throws IOException {
            // Backlog of 5, bound only to the loopback address.
            server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Each accepted socket gets its own reader thread, which is added to the list
                    // before it starts.
                    Connection connection = new Connection(server.accept());
                    connections.add(connection);
                    connection.start();
                }
            } catch (IOException closed) {
                // the test is over
            }
        }

        Connection connection(int index) throws InterruptedException {
            // Waits up to 250 * 20 ms = 5 s for the connection with that index; if it never
            // arrives, get throws IndexOutOfBoundsException.
            for (int i = 0; i < 250 && connections.size() <= index; i++) {
                Thread.sleep(20);
            }
            return connections.get(index);
        }

        static class Connection extends Thread {
            final Socket socket;
            final List<byte[]> packets = Collections.synchronizedList(new ArrayList<byte[]>());
            /**
             * Volatile because only this reader thread writes it while the test thread reads it.
             */
            volatile int bytes;

            Connection(Socket socket) {
                this.socket = socket;
                setDaemon(true);
            }

            @Override
            public void run() {
                try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                    while (true) {
                        byte[] head = new byte[18];
                        in.readFully(head);
                        // Header bytes 10 to 17 hold the payload length as a big-endian long; a
                        // length of 100 makes a 118-byte array with the header already copied in
                        // and the payload read next.
                        byte[] packet = Arrays.copyOf(head, 18 + (int) java.nio.ByteBuffer.wrap(head, 10, 8).getLong());
                        in.readFully(packet, 18, packet.length - 18);
                        packets.add(packet);
                        bytes += packet.length;
                    }
                } catch (IOException closed) {
                    // end of stream
                }
            }

            int videoFrames() {
                // Streaming over a synchronized list does not take its lock, so the list is locked
                // by hand while the reader may still be adding.
                synchronized (packets) {
                    return (int) packets.stream().filter(p -> p[0] == 2).count();
                }
            }

            byte[] firstVideoFrame() {
                synchronized (packets) {
                    return packets.stream().filter(p -> p[0] == 2).findFirst().orElse(null);
                }
            }

            /**
             * Waits up to 5 s for the reader to end, which happens when the publisher closes its
             * socket or the stream breaks.
             */
            void awaitClosed() throws InterruptedException {
                join(5000);
                assertTrue("the publisher closed its link", !isAlive());
            }
        }
    }
}
