package com.solvalor.barcelona.feed.transformers;

import com.google.android.gms.ads.AdSize;

/**
 * Where a {@link DFPAdFeedTransformer} places ads: after the first stories, then after every
 * so many stories, in the given sizes.
 */
public class DFPAdTransformerConfig {

    private final int storiesBeforeFirstAd;
    private final int storiesBetweenAds;
    private final AdSize[] adSizes;

    /**
     * storiesBetweenAds must be above zero, or isAdBeforeStory divides by zero.
     */
    public DFPAdTransformerConfig(int storiesBeforeFirstAd, int storiesBetweenAds, AdSize... adSizes) {
        this.storiesBeforeFirstAd = storiesBeforeFirstAd;
        this.storiesBetweenAds = storiesBetweenAds;
        this.adSizes = adSizes;
    }

    /**
     * Whether an ad goes right before the story at this index.
     */
    boolean isAdBeforeStory(int storyIndex) {
        // With 3 stories before the first ad and 5 between ads, ads go before stories 3, 8, 13,
        // and so on.
        return storyIndex >= storiesBeforeFirstAd && (storyIndex - storiesBeforeFirstAd) % storiesBetweenAds == 0;
    }

    AdSize[] getAdSizes() {
        return adSizes;
    }
}
