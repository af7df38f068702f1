/*
 * Stand-in for the legacy AdMob/DFP SDK 6.x (com.google.ads, not on Maven Central):
 * the common type of the banner and interstitial ads.
 */
package com.google.ads;

public interface Ad {
}
