package com.solvalor.barcelona.tweaks;

import com.solvalor.barcelona.mediaDetail.MediaCollectionSource;

/**
 * Content the developer tweaks put in place of the app's own.
 */
public class TweakyContentGenerator {

    /**
     * The gallery the scrolling media screen shows for a source. No tweak replaces galleries, so
     * it is the source itself.
     */
    public static MediaCollectionSource tweakedGallerySource(MediaCollectionSource mediaCollectionSource) {
        // Returns the very instance passed in, not a copy.
        return mediaCollectionSource;
    }
}
