// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (not served here): the
// callbacks the stand-in ad views send.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
