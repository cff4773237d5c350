// Stand-in for ExoPlayer 1's DefaultUriDataSource (com.google.android.exoplayer.upstream, not served;
// the player is not rebuilt): reads file paths and file: URIs from the file system, http(s): URIs
// with the user agent, and any other URI through the content resolver; reports each transfer to the
// bandwidth meter.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultUriDataSource implements DataSource {

    private final Context context;
    private final DefaultBandwidthMeter bandwidthMeter;
    private final String userAgent;
    private InputStream stream;

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        this.context = context;
        this.bandwidthMeter = bandwidthMeter;
        this.userAgent = userAgent;
    }

    @Override
    public void open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            URLConnection connection = new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            stream = connection.getInputStream();
        } else if (scheme == null || "file".equals(scheme)) {
            stream = new FileInputStream(uri.getPath());
        } else {
            stream = context.getContentResolver().openInputStream(uri);
        }
        bandwidthMeter.onTransferStart();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = stream.read(buffer, offset, length);
        if (read > 0) {
            bandwidthMeter.onBytesTransferred(read);
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            stream.close();
        } finally {
            bandwidthMeter.onTransferEnd();
        }
    }
}
