/*
 * Stand-in for React Native's ReactApplicationContext: the app-wide context through which native
 * code reaches the JS modules. In React Native those are proxies into the JS runtime; here the
 * host registers its own implementation of each module it serves.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {

    private final Map<Class<?>, Object> jsModules = new HashMap<>();

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public <T> void registerJSModule(Class<T> jsInterface, T module) {
        jsModules.put(jsInterface, module);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        Object module = jsModules.get(jsInterface);
        if (module == null) {
            throw new IllegalStateException("No JS module " + jsInterface.getSimpleName() + " registered");
        }
        return jsInterface.cast(module);
    }
}
