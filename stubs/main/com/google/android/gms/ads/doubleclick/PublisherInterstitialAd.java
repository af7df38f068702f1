// Stand-in for Google Mobile Ads' com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
// (not served here). Each request is kept and answered as filled; show() opens the stand-in
// AdActivity, and closing it reports the ad closed.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

    // The interstitial on screen, whose listener hears when its AdActivity closes.
    private static PublisherInterstitialAd showing;

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored and every load reports onAdLoaded on the main thread, while the real
     * ad asks the ad server and can call onAdFailedToLoad.
     */
    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = this;
        final Intent intent = new Intent(context, AdActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }

    public static void adActivityClosed() {
        final PublisherInterstitialAd ad = showing;
        showing = null;
        if (ad != null && ad.adListener != null) {
            ad.adListener.onAdClosed();
        }
    }
}
