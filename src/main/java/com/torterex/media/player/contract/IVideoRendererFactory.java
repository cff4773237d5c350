/*
 * Declares no methods; EMPTY is a shared anonymous implementation with an empty body.
 */
package com.torterex.media.player.contract;

public interface IVideoRendererFactory {

    /** Base implementation. */
    static final IVideoRendererFactory EMPTY = new IVideoRendererFactory() {

    };

}
