/*
 * Stand-in for Firebase Analytics (not on Maven Central). It sends nothing; it records whether
 * collection is enabled and the events it is given.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public boolean collectionEnabled;
    public final List<String> eventNames = new ArrayList<String>();
    public final List<Bundle> eventParams = new ArrayList<Bundle>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * Recorded whether or not collection is enabled.
     */
    public synchronized void logEvent(String name, Bundle params) {
        eventNames.add(name);
        eventParams.add(params);
    }
}
