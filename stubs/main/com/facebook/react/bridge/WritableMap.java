/*
 * Stand-in for React Native's WritableMap: a map built on the native side to send over the bridge,
 * e.g. as an event's body.
 */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putString(String key, String value);

    void putArray(String key, ReadableArray value);

    void putMap(String key, ReadableMap value);
}
