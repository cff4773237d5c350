/*
 * Holds a camera's generic reply, which is one required result, as a Wire protobuf message.
 * ADAPTER encodes and decodes it from the annotated field, and the constructor is private, so
 * every instance comes from Builder.build() or from decoding.
 */
package com.torterex.wsdk.domain.camera.network.dto.generic;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import okio.ByteString;

/**
 * The camera's plain answer to a BLE protobuf command: whether it succeeded.
 */
public final class ResponseGeneric extends Message<ResponseGeneric, ResponseGeneric.Builder> {
    public static final ProtoAdapter<ResponseGeneric> ADAPTER = ProtoAdapter.newMessageAdapter(ResponseGeneric.class);

    @WireField(tag = 1, adapter = "com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric#ADAPTER", label = WireField.Label.REQUIRED)
    public final EnumResultGeneric result;

    private ResponseGeneric(Builder builder, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        result = builder.result;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.result = result;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public static final class Builder extends Message.Builder<ResponseGeneric, Builder> {
        public EnumResultGeneric result;

        public Builder result(EnumResultGeneric result) {
            this.result = result;
            return this;
        }

        @Override
        public ResponseGeneric build() {
            // Tag 1 is marked required, so build() throws here rather than hand back a message
            // whose result is null.
            if (result == null) {
                throw Internal.missingRequiredFields(result, "result");
            }
            return new ResponseGeneric(this, buildUnknownFields());
        }
    }
}
