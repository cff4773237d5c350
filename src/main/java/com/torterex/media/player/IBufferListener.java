package com.torterex.media.player;

/**
 * EMPTY has no behaviour of its own. It can be passed where a listener is required but none is
 * wanted.
 */
public interface IBufferListener {

    /** Base implementation. */
    static final IBufferListener EMPTY = new IBufferListener() {
    };
}
