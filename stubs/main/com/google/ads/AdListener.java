/*
 * Stand-in for the legacy AdMob/DFP SDK 6.x (com.google.ads): told when an ad request succeeds
 * or fails.
 */
package com.google.ads;

public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
}
