/*
 * Stand-in for the Twitter Kit SDK (not on Maven Central). It talks to no one; it records that it
 * was set up.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    private static boolean initialized;

    public static synchronized void initialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
