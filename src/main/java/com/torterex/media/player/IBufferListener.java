/*
 * Declares a callback that receives a byte buffer, with EMPTY as a shared instance that does
 * nothing.
 */
package com.torterex.media.player;

public interface IBufferListener {

    void onBuffer(byte[] buffer);

    /** Base implementation. */
    static final IBufferListener EMPTY = new IBufferListener() {
        @Override
        public void onBuffer(byte[] buffer) {
        }
    };
}
