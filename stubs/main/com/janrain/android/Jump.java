/*
 * Stand-in for the Janrain (Jump) sign-in SDK (not on Maven Central). It signs no one in by
 * itself; it records that it was set up and which reader, if any, is signed in.
 */
package com.janrain.android;

import android.content.Context;

public class Jump {
    private static boolean initialized;
    private static String signedInUserEmail;

    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** The signed-in reader's email, or null when no one is signed in. */
    public static synchronized String getSignedInUserEmail() {
        return signedInUserEmail;
    }

    public static synchronized void setSignedInUserEmail(String email) {
        signedInUserEmail = email;
    }
}
