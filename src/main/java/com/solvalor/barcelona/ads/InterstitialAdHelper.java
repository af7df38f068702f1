/*
 * Each displayInterstitial call builds a new interstitial, requests it and shows it from
 * onAdLoaded. Every way it can end (no ad configuration, a failed load, a finishing activity, or a
 * close) goes through finished, which reports onFinishAd. Set the listener before calling
 * displayInterstitial, because the no-configuration ending is reported before that method returns.
 */
package com.solvalor.barcelona.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.common.base.Optional;
import com.solvalor.barcelona.persistence.model.AdConfig;
import com.solvalor.barcelona.persistence.model.AppConfig;

/**
 * Shows a full-screen DFP interstitial over an activity, in the interstitial ad unit of the
 * cached app config's ad configuration, and tells a listener how it goes.
 */
public class InterstitialAdHelper {

    private final Activity activity;
    /**
     * Absent until setAdStateListener is called, and absent again if it is given null, so every
     * report checks it first.
     */
    private Optional<OnAdStateListener> adStateListener = Optional.absent();

    public InterstitialAdHelper(Activity activity) {
        this.activity = activity;
    }

    public void setAdStateListener(OnAdStateListener adStateListener) {
        this.adStateListener = Optional.fromNullable(adStateListener);
    }

    public void displayInterstitial() {
        final AppConfig appConfig = AppConfig.readCachedAppConfig();
        // With no cached config or no ad configuration there is no ad unit to request, so the
        // listener is told at once that the ad is finished.
        if (appConfig == null || appConfig.getAdConfig() == null) {
            finished();
            return;
        }
        final AdConfig adConfig = appConfig.getAdConfig();

        final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(activity);
        // The path ["interstitial"] gives a unit of the form /<network id>/<site id>/interstitial.
        interstitialAd.setAdUnitId(DFPAd.adUnitIdForPath(adConfig, new String[]{"interstitial"}));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The user may have left while the ad loaded.
                if (activity.isFinishing()) {
                    finished();
                    return;
                }
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                finished();
            }

            @Override
            public void onAdOpened() {
                if (adStateListener.isPresent()) {
                    adStateListener.get().onShowAd();
                }
            }

            @Override
            public void onAdClosed() {
                // On close the listener hears onHideAd first, then onFinishAd.
                if (adStateListener.isPresent()) {
                    adStateListener.get().onHideAd();
                }
                finished();
            }
        });
        // The request carries no custom targeting; the ad is shown later, from onAdLoaded, not
        // here.
        interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
    }

    private void finished() {
        if (adStateListener.isPresent()) {
            adStateListener.get().onFinishAd();
        }
    }
}
