/*
 * Stand-in for React Native's Arguments: makes the bridge maps and arrays. With no native bridge
 * here they are the Java-only kinds.
 */
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        // Gives a JavaOnlyMap, unlike React Native, which gives a WritableNativeMap.
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        // Gives a JavaOnlyArray, unlike React Native, which gives a WritableNativeArray.
        return new JavaOnlyArray();
    }

    // Copies a Java map into a bridge map, nested maps and lists too; a null map gives an empty one
    public static WritableMap makeNativeMap(Map<String, Object> map) {
        WritableMap nativeMap = createMap();
        if (map == null) {
            return nativeMap;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = toNative(entry.getValue());
            if (value instanceof Boolean) {
                nativeMap.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                nativeMap.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                nativeMap.putDouble(key, (Double) value);
            } else if (value instanceof ReadableArray) {
                nativeMap.putArray(key, (ReadableArray) value);
            } else if (value instanceof ReadableMap) {
                nativeMap.putMap(key, (ReadableMap) value);
            } else {
                nativeMap.putString(key, (String) value);
            }
        }
        return nativeMap;
    }

    // The bridge knows booleans, ints, doubles, strings, maps and arrays; other numbers become doubles
    @SuppressWarnings("unchecked")
    private static Object toNative(Object value) {
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        if (value instanceof List) {
            return JavaOnlyArray.of(((List<Object>) value).stream().map(Arguments::toNative).toArray());
        }
        if (value instanceof Number && !(value instanceof Integer)) {
            return ((Number) value).doubleValue();
        }
        if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof String) {
            return value;
        }
        throw new IllegalArgumentException("Could not convert " + value.getClass());
    }
}
