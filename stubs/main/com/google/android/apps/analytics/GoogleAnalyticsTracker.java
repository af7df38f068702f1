/*
 * Stand-in for Google Analytics v1 (libGoogleAnalytics.jar, not on Maven Central).
 * It sends nothing; it records the account it was started with and the page views it is given.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public final List<String> pageViews = new ArrayList<String>();
    public String accountId;
    public boolean started;
    /** Page views handed to dispatch() so far. */
    public int dispatched;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The context is ignored here, though the library's tracker needs it.
     */
    public void start(String accountId, Context context) {
        this.accountId = accountId;
        started = true;
    }

    public void trackPageView(String page) {
        pageViews.add(page);
    }

    public boolean dispatch() {
        dispatched = pageViews.size();
        return true;
    }

    public void stop() {
        started = false;
    }
}
