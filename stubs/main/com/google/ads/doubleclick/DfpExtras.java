/*
 * Stand-in for the legacy AdMob/DFP SDK 6.x (com.google.ads.doubleclick): the DFP targeting
 * key-values sent with an ad request.
 */
package com.google.ads.doubleclick;

import com.google.ads.mediation.NetworkExtras;

import java.util.HashMap;
import java.util.Map;

public class DfpExtras implements NetworkExtras {
    private Map<String, Object> extras = new HashMap<String, Object>();

    public DfpExtras setExtras(Map<String, Object> extras) {
        this.extras = new HashMap<String, Object>(extras);
        return this;
    }

    public DfpExtras addExtra(String key, Object value) {
        extras.put(key, value);
        return this;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }
}
