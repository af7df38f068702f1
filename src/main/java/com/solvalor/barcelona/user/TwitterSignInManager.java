package com.solvalor.barcelona.user;

import com.solvalor.barcelona.BarcelonaApplication;
import com.twitter.sdk.android.core.Twitter;

/**
 * Sign-in with Twitter; start() sets up the Twitter SDK.
 */
public class TwitterSignInManager {

    /**
     * Each call makes a new manager; nothing here is shared between calls.
     */
    public static TwitterSignInManager create() {
        return new TwitterSignInManager();
    }

    public void start() {
        // The SDK gets the application context, which lives as long as the process rather than one
        // activity.
        Twitter.initialize(BarcelonaApplication.getApplication());
    }
}
