/*
 * Stand-in for the Janrain (Jump) sign-in SDK (not on Maven Central). The sign-in service is not
 * reachable here, so every sign-in fails; it keeps which reader, if any, is signed in (only a
 * test sets one).
 */
package com.janrain.android;

import android.content.Context;

public class Jump {
    private static String signedInUserEmail;

    /** Told that a sign-in failed. */
    public interface SignInResultHandler {
        void onFailure();
    }

    public static void init(Context context) {
    }

    /** The service is not reachable: the sign-in fails. */
    public static void signIn(String email, SignInResultHandler handler) {
        handler.onFailure();
    }

    /** The signed-in reader's email, or null when no one is signed in. */
    public static synchronized String getSignedInUserEmail() {
        return signedInUserEmail;
    }

    public static synchronized void setSignedInUserEmail(String email) {
        signedInUserEmail = email;
    }
}
