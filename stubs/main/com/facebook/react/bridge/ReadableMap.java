/*
 * Stand-in for React Native's ReadableMap: a string-keyed map handed over the bridge.
 */
package com.facebook.react.bridge;

public interface ReadableMap {

    boolean hasKey(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);
}
