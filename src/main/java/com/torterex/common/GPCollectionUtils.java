package com.torterex.common;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class GPCollectionUtils {

    /**
     * A new ArrayMap holding the entries of source; a null source gives an empty map.
     */
    public static <K, V> ArrayMap<K, V> newArrayMap(Map<K, V> source) {
        ArrayMap<K, V> map = new ArrayMap<>();
        if (source != null) {
            map.putAll(source);
        }
        return map;
    }
}
