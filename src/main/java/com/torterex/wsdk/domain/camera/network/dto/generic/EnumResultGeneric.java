package com.torterex.wsdk.domain.camera.network.dto.generic;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * The result a camera reports in a ResponseGeneric.
 */
public enum EnumResultGeneric implements WireEnum {
    RESULT_SUCCESS(1),
    RESULT_FAIL(2);

    public static final ProtoAdapter<EnumResultGeneric> ADAPTER = ProtoAdapter.newEnumAdapter(EnumResultGeneric.class);

    private final int value;

    EnumResultGeneric(int value) {
        this.value = value;
    }

    /**
     * @return the constant with this wire value, or null
     */
    public static EnumResultGeneric fromValue(int value) {
        for (EnumResultGeneric result : values()) {
            if (result.value == value) {
                return result;
            }
        }
        return null;
    }

    @Override
    public int getValue() {
        return value;
    }
}
