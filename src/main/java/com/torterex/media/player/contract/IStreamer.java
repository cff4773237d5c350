/*
 * Declares a single teardown operation, and EMPTY is a shared instance that does nothing.
 */
package com.torterex.media.player.contract;

public interface IStreamer {

    void teardown();

    /** Base implementation. */
    static final IStreamer EMPTY = new IStreamer() {

        @Override
        public void teardown() {
        }

    };
}
