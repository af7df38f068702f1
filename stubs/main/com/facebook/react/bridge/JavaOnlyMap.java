/*
 * Stand-in for React Native's JavaOnlyMap: the bridge map kept in a plain Java map, with no native
 * side. Keys keep the order they were put in.
 */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {

    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return get(name, Boolean.class);
    }

    @Override
    public double getDouble(String name) {
        return get(name, Number.class).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return get(name, Number.class).intValue();
    }

    @Override
    public String getString(String name) {
        return get(name, String.class);
    }

    @Override
    public ReadableArray getArray(String name) {
        return get(name, ReadableArray.class);
    }

    @Override
    public ReadableMap getMap(String name) {
        return get(name, ReadableMap.class);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    private <T> T get(String name, Class<T> type) {
        // A missing key throws here for every getter, unlike React Native's JavaOnlyMap, where
        // getString, getArray and getMap give null for a key that is absent.
        if (!values.containsKey(name)) {
            throw new IllegalArgumentException("No key " + name + " in map " + values);
        }
        return type.cast(values.get(name));
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
