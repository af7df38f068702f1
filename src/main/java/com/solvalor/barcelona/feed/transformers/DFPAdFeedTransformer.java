package com.solvalor.barcelona.feed.transformers;

import com.google.common.base.Optional;
import com.welvotec.library.feeds.TransformedFeed;
import com.solvalor.barcelona.ads.AdPathParams;
import com.solvalor.barcelona.ads.DFPAd;
import com.solvalor.barcelona.persistence.model.AdConfig;
import com.solvalor.barcelona.persistence.model.Content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Places DFP ads between the stories of an index, as its config says, when the app config has
 * an ad configuration. The ad of each slot is made once and kept, so it stays loaded while the
 * index updates; the ads target the index's ad path (and search term).
 */
public class DFPAdFeedTransformer implements TransformedFeed.FeedTransformer<Content, Object> {

    private final AdPathParams adPathParams;
    private final DFPAdTransformerConfig config;
    private Optional<AdConfig> adConfig = Optional.absent();
    private Optional<String> searchTerm = Optional.absent();
    /**
     * Kept by slot: the ad at list index n is the one shown in slot n.
     */
    private final List<DFPAd> ads = new ArrayList<>();

    public DFPAdFeedTransformer(AdPathParams adPathParams, DFPAdTransformerConfig config) {
        this.adPathParams = adPathParams;
        this.config = config;
    }

    public void setAdConfig(Optional<AdConfig> adConfig) {
        this.adConfig = adConfig;
    }

    public void setSearchTerm(Optional<String> searchTerm) {
        this.searchTerm = searchTerm;
    }

    @Override
    public List<Object> transform(List<Content> content) {
        final List<Object> transformed = new ArrayList<>();
        // Counts the ads placed so far, so every transform puts the same ad objects in the same
        // slots.
        int slot = 0;
        for (int i = 0; i < content.size(); i++) {
            // Without an ad config the stories pass through unchanged and adForSlot is never
            // reached.
            if (adConfig.isPresent() && config.isAdBeforeStory(i)) {
                transformed.add(adForSlot(slot++));
            }
            transformed.add(content.get(i));
        }
        return transformed;
    }

    private DFPAd adForSlot(int slot) {
        // Ads are made lazily, with the targeting of that moment; a search term set later does not
        // change an ad already made.
        while (ads.size() <= slot) {
            final HashMap<String, Object> customTargetings = new HashMap<>();
            // "pos" starts at 1: slot 0 gets "1", slot 1 gets "2".
            customTargetings.put("pos", Integer.toString(ads.size() + 1));
            customTargetings.put("section", Arrays.asList(adPathParams.getCategories()));
            if (searchTerm.isPresent()) {
                customTargetings.put("search", searchTerm.get());
            }
            ads.add(new DFPAd(DFPAd.adUnitIdForPath(adConfig.get(), adPathParams.getCategories()), config.getAdSizes(), customTargetings));
        }
        return ads.get(slot);
    }

    /**
     * Clears the list too, so the next transform makes new ads instead of reusing cleaned-up ones.
     */
    public void cleanup() {
        for (DFPAd ad : ads) {
            ad.cleanup();
        }
        ads.clear();
    }
}
