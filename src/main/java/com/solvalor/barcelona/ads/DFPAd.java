package com.solvalor.barcelona.ads;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.persistence.model.AdConfig;
import com.solvalor.barcelona.tweaks.BarcelonaTweaks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One DFP ad slot: its ad unit, sizes and custom targeting, and the ad view that loads it. The
 * view is made on first use and kept, so the slot can move between cells.
 */
public class DFPAd {

    public interface DFPAdDebugListener {
        void showAdDebugInfo(DFPAd dfpAd, AdDebugging.AdDebugType type);
    }

    // A displayed ad older than this is loaded again when its screen comes back.
    private static final long REFRESH_INTERVAL_MILLIS = 60 * 1000;

    private final String adUnitId;
    private final AdSize[] adSizes;
    private final HashMap<String, Object> customTargetings;
    /**
     * Made on the first getAdView and kept until cleanup.
     */
    private PublisherAdView adView;
    private Optional<DFPAdDebugListener> dfpAdDebugListener = Optional.absent();
    private boolean loading = false;
    private boolean loaded = false;
    /**
     * Read with elapsedRealtime, so changing the wall clock does not make an ad stale or fresh.
     */
    private long loadedAtMillis;
    private boolean adIsDisplaying = false;

    /**
     * The ad unit of the pages at this path of the ad hierarchy, "/network/site/news/local";
     * "index" stands for an empty path.
     */
    public static String adUnitIdForPath(AdConfig adConfig, String[] path) {
        // The leading "" gives the opening slash. With network "123" and site "site", ["news",
        // "local"] gives "/123/site/news/local", and an empty path gives "/123/site/index".
        return Joiner.on('/').join("", adConfig.getNetworkId(), adConfig.getSiteId(), path.length > 0 ? Joiner.on('/').join(path) : "index");
    }

    public DFPAd(String adUnitId, AdSize[] adSizes, HashMap<String, Object> customTargetings) {
        this.adUnitId = adUnitId;
        this.adSizes = adSizes;
        this.customTargetings = customTargetings;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public HashMap<String, Object> getCustomTargetings() {
        return customTargetings;
    }

    public ViewGroup getAdView() {
        if (adView == null) {
            // Built on the application context, so the view outlives any one activity and can move
            // between screens.
            adView = new PublisherAdView(BarcelonaApplication.getApplication());
            adView.setAdUnitId(adUnitId);
            adView.setAdSizes(adSizes);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // This listener stays for the view's life, so every load of this slot reports
                    // here.
                    loading = false;
                    loaded = true;
                    loadedAtMillis = SystemClock.elapsedRealtime();
                    showDebugInfo(AdDebugging.AdDebugType.RESPONSE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    loading = false;
                    loaded = false;
                    Log.d("Ad %s failed to load: %d", adUnitId, errorCode);
                    showDebugInfo(AdDebugging.AdDebugType.FAILURE);
                }
            });
        }
        return adView;
    }

    public void setDfpAdDebugListener(DFPAdDebugListener dfpAdDebugListener) {
        this.dfpAdDebugListener = Optional.fromNullable(dfpAdDebugListener);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean getAdIsDisplaying() {
        return adIsDisplaying;
    }

    /**
     * Set while the ad's cell is attached to its list.
     */
    public void setAdIsDisplaying(boolean adIsDisplaying) {
        this.adIsDisplaying = adIsDisplaying;
    }

    public void loadAd() {
        final PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
        for (Map.Entry<String, Object> targeting : customTargetings.entrySet()) {
            // Only String and List values are sent; values of other types are skipped. List items
            // go through String.valueOf, so a null item is sent as "null".
            if (targeting.getValue() instanceof String) {
                request.addCustomTargeting(targeting.getKey(), (String) targeting.getValue());
            } else if (targeting.getValue() instanceof List) {
                final List<String> values = new ArrayList<>();
                for (Object value : (List<?>) targeting.getValue()) {
                    values.add(String.valueOf(value));
                }
                request.addCustomTargeting(targeting.getKey(), values);
            }
        }
        // Set before the request, so reloadIfNecessary does not start a second load meanwhile.
        loading = true;
        showDebugInfo(AdDebugging.AdDebugType.REQUEST);
        ((PublisherAdView) getAdView()).loadAd(request.build());
    }

    /**
     * Loads the ad again when it failed, or was loaded long enough ago to be stale.
     */
    public void reloadIfNecessary() {
        if (loading) {
            return;
        }
        // Not loaded covers both never loaded and failed. An ad loaded at 10 000 ms is stale after
        // 70 000 ms.
        if (!loaded || SystemClock.elapsedRealtime() - loadedAtMillis > REFRESH_INTERVAL_MILLIS) {
            loadAd();
        }
    }

    public void cleanup() {
        if (adView != null) {
            // Detached from its cell before destroy, so no list keeps a destroyed view.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
        // Reset so the next reloadIfNecessary loads into a fresh view.
        loading = false;
        loaded = false;
    }

    // The ad debugging dialogs are a developer tool, shown only with tweaks on.
    private void showDebugInfo(AdDebugging.AdDebugType type) {
        if (dfpAdDebugListener.isPresent() && BarcelonaTweaks.areTweaksEnabled()) {
            dfpAdDebugListener.get().showAdDebugInfo(this, type);
        }
    }
}
