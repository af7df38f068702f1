package com.solvalor.barcelona.feed;

import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.welvotec.library.feeds.RecyclerViewFeedAdapter;
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter;
import com.welvotec.library.feeds.RecyclerViewMultiFeedViewAdapter;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.ads.DFPAd;
import com.solvalor.barcelona.feed.adapters.DFPAdViewAdapter;
import com.solvalor.barcelona.feed.transformers.DFPAdFeedTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * An index feed, its feed with ads, and what it takes to show them: the adapter is made once
 * the feed with ads is there.
 */
public class FeedWithAdapter {

    /**
     * Also the load-more threshold: with 10, the next page is asked for while one of the last 10
     * cells is bound.
     */
    private final int numberOfVisibleItems;
    private final IndexFeed indexFeed;
    private final ListenableFuture<BarcelonaFeed> barcelonaFeed;
    private final DFPAd.DFPAdDebugListener debugListener;
    private final DFPAdFeedTransformer transformer;

    FeedWithAdapter(int numberOfVisibleItems, IndexFeed indexFeed, ListenableFuture<BarcelonaFeed> barcelonaFeed, DFPAd.DFPAdDebugListener debugListener, DFPAdFeedTransformer transformer) {
        this.numberOfVisibleItems = numberOfVisibleItems;
        this.indexFeed = indexFeed;
        this.barcelonaFeed = barcelonaFeed;
        this.debugListener = debugListener;
        this.transformer = transformer;
    }

    public IndexFeed getIndexFeed() {
        return indexFeed;
    }

    /**
     * The adapter of the feed with ads: the stories' cells come from the given view adapter,
     * the ads' from an ad view adapter. It asks for the next page while the last screenful of
     * cells is bound.
     */
    public ListenableFuture<RecyclerViewFeedAdapter<Object>> createAdapter(final RecyclerViewFeedViewAdapter<Object> contentViewAdapter) {
        // The adapter is made only once the feed with ads is there. A failed feed fails the
        // returned future too.
        return Futures.transform(barcelonaFeed, new Function<BarcelonaFeed, RecyclerViewFeedAdapter<Object>>() {
            @Override
            public RecyclerViewFeedAdapter<Object> apply(BarcelonaFeed feed) {
                final List<RecyclerViewFeedViewAdapter<Object>> viewAdapters = new ArrayList<>();
                viewAdapters.add(contentViewAdapter);
                // Each created adapter gets its own ad view adapter, all sharing the one debug
                // listener.
                viewAdapters.add(new DFPAdViewAdapter(debugListener));
                final RecyclerViewFeedAdapter<Object> adapter = new RecyclerViewFeedAdapter<>(feed, new RecyclerViewMultiFeedViewAdapter<>(viewAdapters));
                adapter.setLoadMoreThreshold(numberOfVisibleItems);
                return adapter;
            }
        }, BarcelonaApplication.getApplication().getMainThreadExecutor());
    }

    /**
     * Releases the ads; the feed is not shown any more.
     */
    public void cleanup() {
        // Releases only the transformer's ads. The index feed and any adapter are left as they
        // are.
        transformer.cleanup();
    }
}
