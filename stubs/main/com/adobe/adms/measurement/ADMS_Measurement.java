/*
 * Stand-in for Adobe's ADMS AppMeasurement library (a closed jar, not on Maven Central).
 * It sends nothing; track() records a copy of the variables set since the last clearVars().
 */
package com.adobe.adms.measurement;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one lazily made instance whose setters fill a single variable map that track() snapshots,
 * so clearVars() must come between hits or earlier values carry over; the Context arguments are
 * ignored.
 */
public class ADMS_Measurement {
    private static ADMS_Measurement instance;

    private final Map<String, String> vars = new HashMap<String, String>();
    /** One map per track() call: "appState", "channel", "events", "prop<n>" and "eVar<n>". */
    public final List<Map<String, String>> tracked = new ArrayList<Map<String, String>>();
    public String reportSuiteIds;
    public String trackingServer;
    public boolean ssl;
    public boolean debugLogging;
    public boolean activityRunning;

    public static ADMS_Measurement sharedInstance(Context context) {
        return sharedInstance();
    }

    public static ADMS_Measurement sharedInstance() {
        if (instance == null)
            instance = new ADMS_Measurement();
        return instance;
    }

    public void configureMeasurement(String reportSuiteIds, String trackingServer) {
        this.reportSuiteIds = reportSuiteIds;
        this.trackingServer = trackingServer;
    }

    public void setSSL(boolean ssl) {
        this.ssl = ssl;
    }

    public void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
    }

    public void clearVars() {
        vars.clear();
    }

    public void setAppState(String appState) {
        vars.put("appState", appState);
    }

    public void setChannel(String channel) {
        vars.put("channel", channel);
    }

    public void setProp(int index, String value) {
        vars.put("prop" + index, value);
    }

    public void setEvar(int index, String value) {
        vars.put("eVar" + index, value);
    }

    public void setEvents(String events) {
        vars.put("events", events);
    }

    public void track() {
        tracked.add(new HashMap<String, String>(vars));
    }

    public void startActivity(Context context) {
        activityRunning = true;
    }

    public void stopActivity() {
        activityRunning = false;
    }
}
