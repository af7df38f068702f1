package com.solvalor.barcelona.user;

import com.facebook.FacebookSdk;
import com.solvalor.barcelona.BarcelonaApplication;

/**
 * Sign-in with Facebook; start() sets up the Facebook SDK.
 */
public class FacebookSignInManager {

    /**
     * Each call makes a new manager; nothing here is shared between calls.
     */
    public static FacebookSignInManager create() {
        return new FacebookSignInManager();
    }

    public void start() {
        // The SDK gets the application context, which lives as long as the process rather than one
        // activity.
        FacebookSdk.sdkInitialize(BarcelonaApplication.getApplication());
    }
}
