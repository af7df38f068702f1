/*
 * Stand-in for the Facebook SDK's start call (sign-in is a service; nothing is fetched here). It
 * records that it was set up.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static boolean initialized;

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
