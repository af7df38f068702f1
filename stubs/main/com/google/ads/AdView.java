/*
 * Stand-in for the legacy AdMob/DFP SDK 6.x (com.google.ads) banner view. It fetches no ad: it
 * shows a plain grey box of the banner's size, records each request it is given and tells its
 * listener, on the main thread, that the request was answered.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class AdView extends RelativeLayout implements Ad {
    private final String adUnitId;
    private AdListener adListener;
    private AppEventListener appEventListener;
    public final List<AdRequest> requests = new ArrayList<AdRequest>();

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.LTGRAY);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.getWidth() * density));
        setMinimumHeight((int) (adSize.getHeight() * density));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setAppEventListener(AppEventListener listener) {
        appEventListener = listener;
    }

    public AppEventListener getAppEventListener() {
        return appEventListener;
    }

    public void loadAd(AdRequest request) {
        requests.add(request);
        // Every request is reported as received. The SDK may call onFailedToReceiveAd instead,
        // which never happens here.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null)
                    adListener.onReceiveAd(AdView.this);
            }
        });
    }
}
