/*
 * Stand-in for the legacy AdMob/DFP SDK 6.x (com.google.ads) full-screen ad. It fetches and
 * shows nothing: it records each request, reports it answered to its listener on the main thread,
 * and counts the calls to show().
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAd implements Ad {
    private final String adUnitId;
    private AdListener adListener;
    private boolean ready;
    public final List<AdRequest> requests = new ArrayList<AdRequest>();
    public int shown;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        requests.add(request);
        // Every load is reported as received here. The SDK may report a failure instead.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ready = true;
                if (adListener != null)
                    adListener.onReceiveAd(InterstitialAd.this);
            }
        });
    }

    public void show() {
        if (ready) {
            ready = false;
            shown++;
        }
    }
}
