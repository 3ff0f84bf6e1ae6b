/*
 * Null-tolerant helpers over org.json objects, including flattening nested objects into
 * single-level maps.
 */
package com.zenravel.client.android.mobyk.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Utils to deal with Object JSON
 *
 */
public class JsonUtil {
    public static JSONObject getItem(JSONObject j, String property) {
        return j != null ? j.optJSONObject(property) : null;
    }

    /**
     * Flattens recursively, joining keys with '/': {"a":{"b":1},"c":"x"} gives a/b mapped to 1 and
     * c mapped to "x". Arrays are not descended into and are stored as they are. A literal key
     * "a/b" and a nested a.b land on the same entry, and whichever is written last wins.
     */
    public static Map<String, Object> getMapObject(JSONObject j) {
        Map<String, Object> maps = new HashMap<>();

        if (j != null) {
            Iterator<String> keys = j.keys();

            String key;

            Map<String, Object> subMap;
            String item;

            while (keys.hasNext()) {
                key = keys.next();
                if (j.optJSONObject(key) == null) {
                    maps.put(key, j.opt(key));
                } else {
                    subMap = getMapObject(j.optJSONObject(key));
                    for (String m : subMap.keySet()) {
                        item = key + "/" + m;
                        maps.put(item, subMap.get(m));
                    }
                }
            }
        }

        return maps;
    }

    /**
     * Same flattening as getMapObject, but optString turns each leaf value into a string, so
     * numbers and arrays arrive as their text form.
     */
    public static Map<String, String> getMap(JSONObject j) {
        Map<String, String> maps = new HashMap<>();

        if (j != null) {
            Iterator<String> keys = j.keys();

            String key;

            Map<String, String> subMap;
            String item;

            while (keys.hasNext()) {
                key = keys.next();
                if (j.optJSONObject(key) == null) {
                    maps.put(key, j.optString(key));
                } else {
                    subMap = getMap(j.optJSONObject(key));
                    for (String m : subMap.keySet()) {
                        item = key + "/" + m;
                        maps.put(item, subMap.get(m));
                    }
                }
            }
        }

        return maps;
    }

    /**
     * A null object or a missing property gives "" here, and getInt gives 0 for a null object or a
     * missing or unconvertible value.
     */
    public static String getString(JSONObject j, String property) {
        return j != null ? j.optString(property) : "";
    }

    public static int getInt(JSONObject j, String property) {
        return j != null ? j.optInt(property, 0) : 0;
    }
}
