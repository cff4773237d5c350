/*
 * Declares a consumer of metadata byte arrays; EMPTY is a shared instance that ignores every call.
 */
package com.torterex.media.player.contract;

public interface IMetaDataConsumer {

    void onConsume(byte[] metadata);

    /** No-op delegate. */
    static final IMetaDataConsumer EMPTY = new IMetaDataConsumer() {
        @Override
        public void onConsume(byte[] metadata) {
        }
    };
}
