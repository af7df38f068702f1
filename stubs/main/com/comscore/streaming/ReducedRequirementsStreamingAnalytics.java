/*
 * Stand-in for comScore's ReducedRequirementsStreamingAnalytics, which the served comScore 6.5.0
 * no longer has. It measures nothing; it records the plays and stops it is given.
 */
package com.comscore.streaming;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReducedRequirementsStreamingAnalytics {

    /** One entry per call: "ad:<mediaType>", "content:<mediaType>" or "stop". */
    public final List<String> events = new ArrayList<String>();
    public Map<String, String> lastLabels;

    public void playVideoAdvertisement(Map<String, String> labels, int mediaType) {
        lastLabels = labels;
        events.add("ad:" + mediaType);
    }

    public void playVideoContentPart(Map<String, String> labels, int mediaType) {
        lastLabels = labels;
        events.add("content:" + mediaType);
    }

    public void stop() {
        events.add("stop");
    }
}
