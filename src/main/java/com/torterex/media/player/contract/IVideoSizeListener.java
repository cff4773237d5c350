package com.torterex.media.player.contract;

/**
 * EMPTY stands in where a size listener is required but none is wanted.
 */
public interface IVideoSizeListener {

    /** Base implementation. */
    static final IVideoSizeListener EMPTY = new IVideoSizeListener() {

    };

}
