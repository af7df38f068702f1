/*
 * Stand-in for React Native's SimpleViewManager (with what it takes from ViewManager): the base of
 * a native view the JS side creates by name, sends commands to, and receives events from.
 * createView is the host's way in: it makes the view and gives it the React tag as its id.
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

public abstract class SimpleViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }

    // A manager that takes commands overrides this
    public void receiveCommand(T root, String commandId, ReadableArray args) {
    }
}
