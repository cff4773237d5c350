// Stand-in for ExoPlayer 1's ExtractorSampleSource (com.google.android.exoplayer.extractor, not
// served; the player is not rebuilt): loads the whole stream from the data source into memory, through
// the allocator's segments and no larger than the requested buffer, and reads its samples through the
// extractor.
package com.google.android.exoplayer.extractor;

import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ExtractorSampleSource implements SampleSource {

    private final Uri uri;
    private final DataSource dataSource;
    private final Allocator allocator;
    private final int requestedBufferSize;
    private final Mp4Extractor extractor;
    private ByteBuffer data;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize,
                                 Mp4Extractor extractor) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
        this.requestedBufferSize = requestedBufferSize;
        this.extractor = extractor;
    }

    @Override
    public MediaFormat prepare() throws IOException {
        ByteArrayOutputStream loaded = new ByteArrayOutputStream();
        byte[] segment = allocator.allocate();
        dataSource.open(uri);
        try {
            for (int read; (read = dataSource.read(segment, 0, segment.length)) != -1; ) {
                loaded.write(segment, 0, read);
                // The library streams the data through a loader and never holds the whole stream
                // in memory; here a stream longer than requestedBufferSize makes prepare fail with
                // an IOException.
                if (loaded.size() > requestedBufferSize) {
                    throw new IOException("the stream is larger than the " + requestedBufferSize + "-byte buffer");
                }
            }
        } finally {
            dataSource.close();
        }
        data = ByteBuffer.wrap(loaded.toByteArray());
        return extractor.readHeaders(data);
    }

    @Override
    public boolean readSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        return extractor.readSample(data, buffer, info);
    }
}
