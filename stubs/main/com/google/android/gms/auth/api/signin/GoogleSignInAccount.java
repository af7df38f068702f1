/*
 * Stand-in for Google Sign-In's account (Play Services, not on Maven Central): only the type.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
