/*
 * Stand-in for React Native's WritableArray: an array built on the native side to send over the
 * bridge.
 */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushInt(int value);

    void pushString(String value);

    void pushMap(ReadableMap map);
}
