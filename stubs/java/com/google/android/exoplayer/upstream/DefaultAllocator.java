// Stand-in for ExoPlayer 1's DefaultAllocator (com.google.android.exoplayer.upstream, not served; the
// player is not rebuilt): segments of one size.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {

    private final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    @Override
    public byte[] allocate() {
        return new byte[individualAllocationSize];
    }
}
