/*
 * Checks FrameExtractorRendererBuilder end to end against a small MP4 written byte by byte.
 * writeMp4 assembles the file from box, ints and bytes and returns where the media data begins, so
 * the expected offsets follow the file layout. The prepared listener records the sample table and
 * picks the third sample's timestamp. DemoPlayer then runs until it ends or fails while the main
 * looper is pumped by hand.
 */
package com.google.android.exoplayer.demo.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The renderers built for an MP4 that this test writes (one H.264 track, three samples in two
 * chunks), a frame chosen from the sample table handed to the listener, and only that frame drawn.
 * Robolectric's MediaCodec passes the samples through instead of decoding them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameExtractorRendererBuilderTest {

    private FrameExtractorRendererBuilder builder;
    private Mp4TrackSampleTable sampleTable;
    private final List<Long> framesDrawn = new ArrayList<>();
    private boolean ended;
    private Exception error;

    @Test
    public void drawsOnlyTheFrameChosenFromTheVideoSampleTable() throws Exception {
        File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        int firstChunk = writeMp4(mp4);
        builder = new FrameExtractorRendererBuilder(RuntimeEnvironment.getApplication(), "test", Uri.fromFile(mp4),
                new FrameExtractorRendererBuilder.VideoPreparedListener() {
                    @Override
                    public void onVideoPrepared(Mp4TrackSampleTable table, MediaFormat format) {
                        sampleTable = table;
                        // The frame is chosen inside the callback so it is set before anything is
                        // drawn. timestampsUs[2] is 80000, the only value framesDrawn may hold.
                        builder.setFrameTimeUs(table.timestampsUs[2]);
                    }
                });
        DemoPlayer player = new DemoPlayer(builder, new DemoPlayer.Listener() {
            @Override
            public void onFrameRendered(long presentationTimeUs) {
                framesDrawn.add(presentationTimeUs);
            }

            @Override
            public void onEnded() {
                ended = true;
            }

            @Override
            public void onError(Exception e) {
                error = e;
            }
        });
        player.setSurface(new Surface(new SurfaceTexture(1)));
        player.prepare();
        // The wait is bounded at 10 s. Each round sleeps, then runs whatever was posted to the
        // main looper.
        for (long deadline = System.currentTimeMillis() + 10000; !ended && error == null
                && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(error);
        assertTrue(ended);
        assertEquals(3, sampleTable.sampleCount);
        // Each of the 3 samples lasts 1000 ticks at mdhd's timescale of 25000 per second: 1000 /
        // 25000 s = 40000 us.
        assertArrayEquals(new long[] {0, 40000, 80000}, sampleTable.timestampsUs);
        assertArrayEquals(new int[] {7, 7, 9}, sampleTable.sizes);
        // Sample 1 (7 bytes) fills chunk 1. After 5 filler bytes, chunk 2 starts at firstChunk +
        // 12, and sample 3 follows sample 2's 7 bytes at firstChunk + 19.
        assertArrayEquals(new long[] {firstChunk, firstChunk + 12, firstChunk + 19}, sampleTable.offsets);
        assertArrayEquals(new boolean[] {true, false, true}, sampleTable.keyFrames);
        List<Long> expected = new ArrayList<>();
        expected.add(80000L);
        assertEquals(expected, framesDrawn);
    }

    /** Writes the MP4 and returns the offset of its first chunk. */
    private static int writeMp4(File file) throws IOException {
        byte[] ftyp = box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), ints(0));
        // Samples: a 4-byte NAL length, then the NAL unit. Chunk 1: sample 1; 5 bytes on, chunk 2: samples 2 and 3.
        byte[] mdat = box("mdat", bytes(0, 0, 0, 3, 0x65, 1, 1), new byte[5], bytes(0, 0, 0, 3, 0x41, 2, 2),
                bytes(0, 0, 0, 5, 0x65, 3, 3, 3, 3));
        // ftyp is 8 + 4 + 4 = 16 bytes, and mdat's own header adds 8 more, so the first sample
        // sits at byte 24, since mdat is written right after ftyp.
        int firstChunk = ftyp.length + 8;
        byte[] avc1 = box("avc1", new byte[24], bytes(0, 64, 0, 48), new byte[78 - 28],
                box("avcC", bytes(1, 66, 0, 30, 0xFF, 0xE1, 0, 2, 0x67, 0x42, 1, 0, 2, 0x68, 0xCE)));
        // stts gives 3 samples of 1000 ticks each, and stss marks samples 1 and 3 as sync. stsc
        // puts 1 sample in chunk 1 and 2 samples per chunk from chunk 2 on. stsz gives sizes 7, 7
        // and 9, and stco holds the two chunk offsets.
        byte[] stbl = box("stbl",
                box("stsd", ints(0, 1), avc1),
                box("stts", ints(0, 1, 3, 1000)),
                box("stss", ints(0, 2, 1, 3)),
                box("stsc", ints(0, 2, 1, 1, 1, 2, 2, 1)),
                box("stsz", ints(0, 0, 3, 7, 7, 9)),
                box("stco", ints(0, 2, firstChunk, firstChunk + 7 + 5)));
        byte[] mdia = box("mdia",
                box("mdhd", ints(0, 0, 0, 25000, 3000, 0)),
                box("hdlr", ints(0, 0), "vide".getBytes(StandardCharsets.US_ASCII), ints(0, 0, 0), new byte[1]),
                box("minf", stbl));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ftyp);
            out.write(mdat);
            out.write(box("moov", box("trak", mdia)));
        }
        return firstChunk;
    }

    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            payload.write(part, 0, part.length);
        }
        // Each box is a 4-byte big-endian size that counts its own 8-byte header, then the 4 ASCII
        // type letters, then the payload.
        return ByteBuffer.allocate(8 + payload.size()).putInt(8 + payload.size())
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(payload.toByteArray()).array();
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    /**
     * The narrowing cast writes 0xFF and other values above 127 as their low byte.
     */
    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
