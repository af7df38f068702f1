/*
 * Stand-in for the legacy AdMob/DFP SDK 6.x (com.google.ads): an ad request and the network
 * extras (targeting) it carries.
 */
package com.google.ads;

import com.google.ads.mediation.NetworkExtras;

public class AdRequest {
    public enum ErrorCode { NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST }

    private NetworkExtras networkExtras;

    public AdRequest setNetworkExtras(NetworkExtras extras) {
        networkExtras = extras;
        return this;
    }

    public NetworkExtras getNetworkExtras() {
        return networkExtras;
    }
}
