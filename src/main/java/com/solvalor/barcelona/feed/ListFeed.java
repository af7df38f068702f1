/*
 * Feeds the content of one list, identified by a list id, paging it from the API by offset and
 * reading the stored copy back from the local database. The static factory builds the feed, wraps
 * it with a DFP ad transformer and bundles both into a FeedWithAdapter. The constructor asks the
 * base class to fill from cache right away. The database read first loads the stored list, then
 * looks up whether the list is curated, and pairs the two results. If that lookup fails, the pair
 * falls back to a DYNAMIC index type.
 */
package com.solvalor.barcelona.feed;

import android.util.Pair;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.ads.AdPathParams;
import com.solvalor.barcelona.ads.DFPAd;
import com.solvalor.barcelona.feed.transformers.DFPAdFeedTransformer;
import com.solvalor.barcelona.feed.transformers.DFPAdTransformerConfig;
import com.solvalor.barcelona.persistence.DatabaseListFetchResult;
import com.solvalor.barcelona.persistence.DatabaseManager;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.requests.APIManager;
import com.solvalor.barcelona.requests.IndexDefinition;

import java.util.Collection;

/**
 * Feed of the content in a list.
 */
public class ListFeed extends IndexFeed {

    /**
     * The same transformer instance goes both to transformIndexFeed, which yields the
     * ad-transformed feed future, and to createFeedWithAdapter, so the adapter and the transformed
     * feed share one ad configuration.
     */
    public static FeedWithAdapter newListFeedAdapter(String listId,
                                                     final int numberOfVisibleItems,
                                                     final AdPathParams adPathParams,
                                                     final DFPAd.DFPAdDebugListener debugListener,
                                                     final DFPAdTransformerConfig transformerConfig) {
        ListFeed listFeed = new ListFeed(listId);
        DFPAdFeedTransformer transformer = new DFPAdFeedTransformer(adPathParams, transformerConfig);
        ListenableFuture<BarcelonaFeed> transformedFeed = IndexFeed.transformIndexFeed(
                listFeed,
                transformer);
        return createFeedWithAdapter(numberOfVisibleItems, listFeed, transformedFeed, debugListener, transformer);
    }

    /**
     * Set once in the constructor and read by every request, fetch and collection-key method; a
     * null value makes canLoadMore report false.
     */
    private String listId;

    /**
     * Private, so instances come only from the factory. listId is assigned before
     * updateFeedContentFromCache so that any override the base class calls during that step
     * already sees the id.
     */
    private ListFeed(String listId) {
        this.listId = listId;
        // Start with cached data
        updateFeedContentFromCache();
    }

    @Override
    public boolean canLoadMore() {
        // Refuses a second page while one is loading, and refuses any page when there is no list
        // id to ask for.
        return !isLoadingMore() && listId != null;
    }

    @Override
    ListenableFuture<Collection<Content>> getIndexFeedRequestFuture(int offset) {
        // The offset is passed straight to the API, so paging position is tracked by the base
        // class, not here.
        return APIManager.INSTANCE.fetchIndexForSectionByListId(listId, offset);
    }

    @Override
    ListenableFuture<Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>> getIndexFeedFetchFuture() {
        // The collection key is built with getFormattedSectionListId, the same key
        // getDatabaseCollection returns, so reads and the reported collection match.
        final ListenableFuture<DatabaseListFetchResult<Content>> fetchedContentFuture =
                DatabaseManager.fetchCheckedList(
                        DatabaseManager.sharedInstance().getReadConnection(),
                        DatabaseManager.sharedInstance().getFormattedSectionListId(listId),
                        Content.class,
                        true);
        // transformAsync runs the curated-list lookup only after the stored content has arrived,
        // then pairs that content with the returned index type.
        return Futures.transformAsync(
                fetchedContentFuture,
                new AsyncFunction<DatabaseListFetchResult<Content>, Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>>() {
                    @Override
                    public ListenableFuture<Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>> apply(
                            final DatabaseListFetchResult<Content> fetchedContent) throws Exception {
                        ListenableFuture<Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>> listIdFuture =
                                Futures.transform(
                                        DatabaseManager.sharedInstance().isIndexCurated(listId),
                                        new Function<IndexDefinition.IndexType, Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>>() {
                                            @Override
                                            public Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType> apply(
                                                    IndexDefinition.IndexType indexType) {
                                                return new Pair<>(fetchedContent, indexType);
                                            }
                                        });
                        // Only the curated-list lookup is guarded: any Throwable from it is logged
                        // and replaced by DYNAMIC, so the stored content is still delivered. A
                        // failure of the content fetch itself is not caught here and fails the
                        // returned future.
                        listIdFuture =
                                Futures.catching(
                                        listIdFuture,
                                        Throwable.class,
                                        new Function<Throwable, Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>>() {
                                            @Override
                                            public Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType> apply(Throwable throwable) {
                                                Log.exception(throwable, "Error checking if listId: %s is a curated list or not.", listId);
                                                return new Pair<>(fetchedContent, IndexDefinition.IndexType.DYNAMIC);
                                            }
                                        });
                        return listIdFuture;
                    }
                });
    }

    @Override
    public String getDatabaseCollection() {
        // Recomputed on each call from listId rather than stored.
        return DatabaseManager.sharedInstance().getFormattedSectionListId(listId);
    }
}
