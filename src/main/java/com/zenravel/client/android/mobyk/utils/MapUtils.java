package com.zenravel.client.android.mobyk.utils;

import java.util.Map;

/** Map helpers. */
public class MapUtils {

    /** The first key mapped to value (compared with equals), or null. */
    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (value == null ? entry.getValue() == null : value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
