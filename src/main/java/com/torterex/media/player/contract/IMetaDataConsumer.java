package com.torterex.media.player.contract;

/**
 * EMPTY serves as a consumer that ignores all metadata.
 */
public interface IMetaDataConsumer {

    /** No-op delegate. */
    static final IMetaDataConsumer EMPTY = new IMetaDataConsumer() {
    };
}
