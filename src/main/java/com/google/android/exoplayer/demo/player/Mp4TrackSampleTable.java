package com.google.android.exoplayer.demo.player;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The sample table of one MP4 track, read from its 'stbl' box: where each sample lies in the file
 * (stco, with stsc for the samples of each chunk), its size (stsz), its time (stts) and whether it is
 * a key frame (stss). The times are those the extractor stamps the samples with, so a frame can be
 * picked from them exactly.
 */
public final class Mp4TrackSampleTable {

    public final int sampleCount;
    public final long[] offsets;
    public final int[] sizes;
    public final long[] timestampsUs;
    public final boolean[] keyFrames;

    /**
     * @param stbl      the payload of the track's 'stbl' box
     * @param timescale the track's ticks per second ('mdhd')
     */
    Mp4TrackSampleTable(ByteBuffer stbl, long timescale) throws IOException {
        ByteBuffer stsz = box(stbl, "stsz");
        ByteBuffer stco = box(stbl, "stco");
        ByteBuffer stsc = box(stbl, "stsc");
        ByteBuffer stts = box(stbl, "stts");
        ByteBuffer stss = box(stbl, "stss");
        if (stsz == null || stco == null || stsc == null || stts == null) {
            throw new IOException("incomplete sample table");
        }
        sampleCount = stsz.getInt(8);
        sizes = new int[sampleCount];
        offsets = new long[sampleCount];
        timestampsUs = new long[sampleCount];
        keyFrames = new boolean[sampleCount];
        int fixedSize = stsz.getInt(4);
        for (int i = 0; i < sampleCount; i++) {
            sizes[i] = fixedSize != 0 ? fixedSize : stsz.getInt(12 + 4 * i);
        }
        int sample = 0;
        int entry = 0;
        for (int chunk = 1; chunk <= stco.getInt(4) && sample < sampleCount; chunk++) {
            // stsc entries: first chunk (from 1), samples per chunk, sample description
            if (entry + 1 < stsc.getInt(4) && stsc.getInt(8 + 12 * (entry + 1)) == chunk) {
                entry++;
            }
            long offset = stco.getInt(4 + 4 * chunk) & 0xFFFFFFFFL;
            for (int n = stsc.getInt(12 + 12 * entry); n > 0 && sample < sampleCount; n--, sample++) {
                offsets[sample] = offset;
                offset += sizes[sample];
            }
        }
        long ticks = 0;
        sample = 0;
        for (entry = 0; entry < stts.getInt(4); entry++) {
            // stts entries: sample count, duration of each in ticks
            for (int n = stts.getInt(8 + 8 * entry); n > 0 && sample < sampleCount; n--, sample++) {
                timestampsUs[sample] = ticks * 1000000 / timescale;
                ticks += stts.getInt(12 + 8 * entry);
            }
        }
        if (stss == null) {
            Arrays.fill(keyFrames, true); // no stss: every sample is a key frame
        } else {
            for (int i = 0; i < stss.getInt(4); i++) {
                keyFrames[stss.getInt(8 + 4 * i) - 1] = true;
            }
        }
    }

    /** The payload of the first box of the type in the table, or null. */
    private static ByteBuffer box(ByteBuffer stbl, String type) {
        int wanted = ByteBuffer.wrap(type.getBytes(StandardCharsets.ISO_8859_1)).getInt();
        for (int position = 0; position + 8 <= stbl.limit(); ) {
            int size = stbl.getInt(position);
            if (size < 8) {
                return null;
            }
            if (stbl.getInt(position + 4) == wanted) {
                ByteBuffer payload = stbl.duplicate();
                payload.position(position + 8);
                payload = payload.slice();
                payload.limit(size - 8);
                return payload;
            }
            position += size;
        }
        return null;
    }
}
