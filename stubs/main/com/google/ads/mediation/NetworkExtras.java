/*
 * Stand-in for the legacy AdMob/DFP SDK 6.x (com.google.ads.mediation): extras an ad network
 * reads from a request.
 */
package com.google.ads.mediation;

public interface NetworkExtras {
}
