// Stand-in for ExoPlayer 1's Mp4Extractor (com.google.android.exoplayer.extractor.mp4, not served; the
// player is not rebuilt): reads an MP4 held in memory (ISO/IEC 14496-12 boxes) and hands out the
// samples of its first video track, H.264 only, their NAL length prefixes turned into start codes for
// MediaCodec. It keeps the track's sample table to itself, in the private fields videoSampleTable (the
// 'stbl' box) and videoTimescale, which the demo's Mp4ExtractorReflector reads.
package com.google.android.exoplayer.extractor.mp4;

import android.media.MediaCodec;

import com.google.android.exoplayer.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike ExoPlayer 1's Mp4Extractor, which implements Extractor and is fed through read calls on
 * an ExtractorInput, this stub parses a whole file already held in a ByteBuffer and serves only
 * the first video track, and only H.264.
 */
public final class Mp4Extractor {

    private static final byte[] START_CODE = {0, 0, 0, 1};
    /** The fields of a visual sample entry before its child boxes. */
    private static final int VISUAL_SAMPLE_ENTRY_SIZE = 78;

    private ByteBuffer videoSampleTable;
    private long videoTimescale;
    private int nalLengthSize;
    private long[] offsets;
    private int[] sizes;
    private long[] timesUs;
    private int nextSample;

    /** Reads the headers of the MP4 and returns the format of its video track. */
    public MediaFormat readHeaders(ByteBuffer data) throws IOException {
        for (ByteBuffer trak : children(child(data, "moov"), "trak")) {
            ByteBuffer mdia = child(trak, "mdia");
            if (!"vide".equals(type(child(mdia, "hdlr"), 8))) {
                continue;
            }
            ByteBuffer mdhd = child(mdia, "mdhd");
            boolean version1 = mdhd.get(0) == 1;
            videoTimescale = mdhd.getInt(version1 ? 20 : 12) & 0xFFFFFFFFL;
            long duration = version1 ? mdhd.getLong(24) : mdhd.getInt(16) & 0xFFFFFFFFL;
            videoSampleTable = child(child(mdia, "minf"), "stbl");
            readSampleTable(videoSampleTable);
            return readFormat(child(videoSampleTable, "stsd"), duration * 1000000 / videoTimescale);
        }
        throw new IOException("no video track");
    }

    private MediaFormat readFormat(ByteBuffer stsd, long durationUs) throws IOException {
        String type = type(stsd, 12);
        if (!"avc1".equals(type) && !"avc3".equals(type)) {
            throw new IOException("not H.264: " + type);
        }
        ByteBuffer entry = slice(stsd, 16, stsd.getInt(8) - 8);
        ByteBuffer avcC = child(slice(entry, VISUAL_SAMPLE_ENTRY_SIZE, entry.limit() - VISUAL_SAMPLE_ENTRY_SIZE), "avcC");
        nalLengthSize = (avcC.get(4) & 3) + 1;
        List<byte[]> initializationData = new ArrayList<>();
        int position = 5;
        for (int mask : new int[] {0x1F, 0xFF}) { // the sequence, then the picture parameter sets
            ByteArrayOutputStream parameterSets = new ByteArrayOutputStream();
            for (int count = avcC.get(position++) & mask; count > 0; count--) {
                int length = avcC.getShort(position) & 0xFFFF;
                parameterSets.write(START_CODE);
                parameterSets.write(bytes(avcC, position + 2, length));
                position += 2 + length;
            }
            initializationData.add(parameterSets.toByteArray());
        }
        return new MediaFormat("video/avc", durationUs, entry.getShort(24) & 0xFFFF, entry.getShort(26) & 0xFFFF,
                initializationData);
    }

    private void readSampleTable(ByteBuffer stbl) throws IOException {
        ByteBuffer stsz = child(stbl, "stsz");
        // Only 32-bit chunk offsets from 'stco' are read, so a track that stores its offsets in
        // 'co64' fails here with an IOException; ExoPlayer also reads 'co64'.
        ByteBuffer stco = child(stbl, "stco");
        ByteBuffer stsc = child(stbl, "stsc");
        ByteBuffer stts = child(stbl, "stts");
        int count = stsz.getInt(8);
        sizes = new int[count];
        offsets = new long[count];
        timesUs = new long[count];
        for (int i = 0; i < count; i++) {
            sizes[i] = stsz.getInt(4) != 0 ? stsz.getInt(4) : stsz.getInt(12 + 4 * i);
        }
        int sample = 0;
        for (int chunk = 1, entry = 0; chunk <= stco.getInt(4); chunk++) {
            if (entry + 1 < stsc.getInt(4) && stsc.getInt(8 + 12 * (entry + 1)) == chunk) {
                entry++;
            }
            long offset = stco.getInt(4 + 4 * chunk) & 0xFFFFFFFFL;
            for (int n = stsc.getInt(12 + 12 * entry); n > 0 && sample < count; n--, sample++) {
                offsets[sample] = offset;
                offset += sizes[sample];
            }
        }
        long ticks = 0;
        sample = 0;
        for (int entry = 0; entry < stts.getInt(4); entry++) {
            for (int n = stts.getInt(8 + 8 * entry); n > 0 && sample < count; n--, sample++) {
                // These are decode times, because 'ctts' is not read and no composition offset is
                // added; ExoPlayer adds that offset to each sample time.
                timesUs[sample] = ticks * 1000000 / videoTimescale;
                ticks += stts.getInt(12 + 8 * entry);
            }
        }
        nextSample = 0;
    }

    /** Writes the next sample, NAL unit after NAL unit, each behind a start code. */
    public boolean readSample(ByteBuffer data, ByteBuffer target, MediaCodec.BufferInfo info) {
        if (nextSample == sizes.length) {
            return false;
        }
        int start = target.position();
        int position = (int) offsets[nextSample];
        int end = position + sizes[nextSample];
        while (position < end) {
            int length = 0;
            for (int i = 0; i < nalLengthSize; i++) {
                length = length << 8 | data.get(position++) & 0xFF;
            }
            target.put(START_CODE);
            target.put(slice(data, position, length));
            position += length;
        }
        // The flags are always 0, so no sample is marked as a key frame; ExoPlayer marks the sync
        // samples listed in 'stss'.
        info.set(start, target.position() - start, timesUs[nextSample++], 0);
        return true;
    }

    private static ByteBuffer child(ByteBuffer parent, String type) throws IOException {
        List<ByteBuffer> found = children(parent, type);
        if (found.isEmpty()) {
            throw new IOException("no '" + type + "' box");
        }
        return found.get(0);
    }

    /** The payloads of the boxes of a type directly inside a box's payload. */
    private static List<ByteBuffer> children(ByteBuffer parent, String type) {
        List<ByteBuffer> found = new ArrayList<>();
        int position = 0;
        while (position + 8 <= parent.limit()) {
            long size = parent.getInt(position) & 0xFFFFFFFFL;
            int header = 8;
            if (size == 1) {
                size = parent.getLong(position + 8);
                header = 16;
            } else if (size == 0) {
                size = parent.limit() - position;
            }
            if (size < header) {
                break;
            }
            if (type.equals(type(parent, position + 4))) {
                found.add(slice(parent, position + header, (int) size - header));
            }
            position += size;
        }
        return found;
    }

    private static String type(ByteBuffer buffer, int position) {
        return new String(bytes(buffer, position, 4), StandardCharsets.ISO_8859_1);
    }

    private static byte[] bytes(ByteBuffer buffer, int position, int length) {
        byte[] bytes = new byte[length];
        slice(buffer, position, length).get(bytes);
        return bytes;
    }

    private static ByteBuffer slice(ByteBuffer buffer, int position, int length) {
        ByteBuffer duplicate = buffer.duplicate();
        ((Buffer) duplicate).limit(position + length).position(position);
        return duplicate.slice();
    }
}
