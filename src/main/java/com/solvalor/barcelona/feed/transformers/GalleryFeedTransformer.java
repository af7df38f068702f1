package com.solvalor.barcelona.feed.transformers;

import com.google.common.base.Optional;
import com.welvotec.library.feeds.TransformedFeed;
import com.solvalor.barcelona.ads.DFPAd;
import com.solvalor.barcelona.ads.DFPAdGenerator;
import com.solvalor.barcelona.feed.GalleryFeed;
import com.solvalor.barcelona.persistence.model.AdConfig;
import com.solvalor.barcelona.persistence.model.AppConfig;
import com.solvalor.barcelona.persistence.model.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * Places ads between the media of a gallery as a story places them between its paragraphs:
 * one after every story-frequency items, at most story-frequency-max, when the cached app config
 * has an ad configuration. The ads target the content holding the gallery; they are made once
 * and kept, so they stay loaded while the gallery updates.
 */
public class GalleryFeedTransformer implements TransformedFeed.FeedTransformer<GalleryFeed.GalleryViewModel, Object> {

    private final GalleryFeed galleryFeed;
    private final List<DFPAd> ads = new ArrayList<>();

    public GalleryFeedTransformer(GalleryFeed galleryFeed) {
        this.galleryFeed = galleryFeed;
    }

    @Override
    public List<Object> transform(List<GalleryFeed.GalleryViewModel> content) {
        final List<Object> transformed = new ArrayList<>();
        // Read on every transform, so a newly cached config applies from the next update.
        final AppConfig appConfig = AppConfig.readCachedAppConfig();
        final AdConfig adConfig = appConfig != null ? appConfig.getAdConfig() : null;
        // The containing content is asked for only when ads could be placed.
        final Optional<? extends Content> containingContent = content.isEmpty() || adConfig == null
                ? Optional.<Content>absent()
                : galleryFeed.getMediaCollectionSource().getContainingContent();

        // No ad config, an empty gallery or no containing content: the media pass through with no
        // ads.
        if (!containingContent.isPresent()) {
            transformed.addAll(content);
            return transformed;
        }

        // Story frequency must be above zero. For example, 10 items, frequency 3 and max 2 give
        // min(3, 2) = 2 ads.
        final int adCount = Math.min(content.size() / adConfig.getStoryFrequency(), adConfig.getStoryFrequencyMax());
        int adsPlaced = 0;
        for (int i = 0; i < content.size(); i++) {
            transformed.add(content.get(i));
            // The ad follows the item: with frequency 3, after items 3 and 6.
            if ((i + 1) % adConfig.getStoryFrequency() == 0 && adsPlaced < adCount) {
                transformed.add(adForPosition(containingContent.get(), adsPlaced++, adCount));
            }
        }
        return transformed;
    }

    private DFPAd adForPosition(Content content, int position, int adCount) {
        while (ads.size() <= position) {
            // Made with the ad count of the transform that first needs them, and kept as they are
            // afterwards.
            ads.add(DFPAdGenerator.getContentAd(content, ads.size(), adCount, false));
        }
        return ads.get(position);
    }
}
