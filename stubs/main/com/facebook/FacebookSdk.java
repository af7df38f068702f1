/*
 * Stand-in for the Facebook SDK's start call (sign-in is a service; nothing is fetched here).
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    /**
     * Empty here, unlike the Facebook SDK, which initializes itself.
     */
    public static void sdkInitialize(Context context) {
    }
}
