/*
 * Stand-in for React Native's RCTEventEmitter: the JS module that receives the events a native
 * view sends, by view tag and event name. The host hands in its side through
 * ReactApplicationContext.registerJSModule.
 */
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

public interface RCTEventEmitter {

    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
