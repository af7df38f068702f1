package com.solvalor.barcelona.ads;

import com.google.android.gms.ads.AdSize;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.solvalor.barcelona.persistence.model.AppConfig;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.persistence.model.StoryTag;

import java.util.HashMap;
import java.util.List;

/**
 * Builds the ads placed in a story's body. Their unit follows the story's main category path, as
 * an index's ads follow its section's ad path; position 0 is a banner, the others are boxes.
 */
public class DFPAdGenerator {

    /**
     * Offered only to tablets, and only for the first ad.
     */
    private static final AdSize LEADERBOARD = new AdSize(728, 90);

    /**
     * @param position the ad's place among the story's adCount ads, from 0
     * @param isTablet whether tablet sizes are asked for as well
     */
    public static DFPAd getContentAd(Content content, int position, int adCount, boolean isTablet) {
        // A missing category path gives an empty list, so the unit ends in "index". For example,
        // "/news/local/" gives ["news", "local"].
        final List<String> path = Lists.newArrayList(Splitter.on('/').omitEmptyStrings().trimResults().split(content.getMainCategory().getPath().or("")));

        final HashMap<String, Object> targeting = new HashMap<>();
        // The position is sent 1-based: position 0 is sent as "1".
        targeting.put("pos", String.valueOf(position + 1));
        targeting.put("count", String.valueOf(adCount));
        // Sent as a list, so loadAd adds each component as a separate value.
        targeting.put("section", path);
        targeting.put("article", content.getId());
        // The tags key is added only when the story has tags.
        if (content.getTags().isPresent()) {
            final List<String> tags = Lists.newArrayList();
            for (StoryTag tag : content.getTags().get()) {
                tags.add(tag.getName());
            }
            targeting.put("tags", tags);
        }

        final AdSize[] adSizes;
        if (position == 0) {
            adSizes = isTablet ? new AdSize[]{AdSize.BANNER, LEADERBOARD} : new AdSize[]{AdSize.BANNER};
        } else {
            adSizes = new AdSize[]{AdSize.MEDIUM_RECTANGLE};
        }
        return new DFPAd(DFPAd.adUnitIdForPath(AppConfig.readCachedAppConfig().getAdConfig(), Iterables.toArray(path, String.class)), adSizes, targeting);
    }
}
