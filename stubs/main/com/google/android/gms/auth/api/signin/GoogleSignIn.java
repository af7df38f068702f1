/*
 * Stand-in for Google Sign-In (Play Services, not on Maven Central). No one signs in here, so
 * there is never a last signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
