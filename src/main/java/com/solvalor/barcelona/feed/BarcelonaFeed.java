package com.solvalor.barcelona.feed;

import com.welvotec.library.feeds.TransformedFeed;
import com.solvalor.barcelona.feed.transformers.DFPAdFeedTransformer;
import com.solvalor.barcelona.persistence.model.Content;

/**
 * An index feed with its ads: the stories, and DFP ads placed between them.
 */
public class BarcelonaFeed extends TransformedFeed<Content, Object> {

    /**
     * Items are Object because the list mixes the index's Content with DFPAd ads.
     */
    BarcelonaFeed(IndexFeed indexFeed, DFPAdFeedTransformer transformer) {
        super(indexFeed, transformer);
    }
}
