/*
 * Stand-in for the Twitter Kit SDK (not on Maven Central). It talks to no one.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    /**
     * Does nothing here, unlike the real initializer.
     */
    public static void initialize(Context context) {
    }
}
