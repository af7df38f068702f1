package com.solvalor.barcelona.user;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.solvalor.barcelona.BarcelonaApplication;

/**
 * Sign-in with Google; start() picks up an account the reader signed in with before.
 */
public class GoogleSignInManager {

    private GoogleSignInAccount signedInAccount;

    /**
     * Each call makes a new manager with no account yet.
     */
    public static GoogleSignInManager create() {
        return new GoogleSignInManager();
    }

    public void start() {
        // Null when no Google account has signed in to this app before.
        signedInAccount = GoogleSignIn.getLastSignedInAccount(BarcelonaApplication.getApplication());
    }
}
