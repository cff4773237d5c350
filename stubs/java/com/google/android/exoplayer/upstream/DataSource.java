// Stand-in for ExoPlayer 1's DataSource (com.google.android.exoplayer.upstream, not served; the player
// is not rebuilt): reads the bytes at a URI.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    void open(Uri uri) throws IOException;

    /** Returns the number of bytes read, or -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;
}
