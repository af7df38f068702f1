/*
 * Feeds search results for one term and search type, paging them from the API by offset and
 * reading stored results back from the local database. The factory builds the feed, wraps it with
 * a DFP ad transformer, also handing over the search term, and bundles both into a
 * FeedWithAdapter. The stored-results key is built from the term, as a one-element list, plus the
 * search type. Fetch and getDatabaseCollection use that same key. Search results skip any
 * curated-list lookup and are always paired with the DYNAMIC index type.
 */
package com.solvalor.barcelona.feed;

import android.util.Pair;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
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
 * Feed for search results of a term.
 */
public class SearchFeed extends IndexFeed {

    /**
     * Uses the transformIndexFeed overload that also takes the search term, and passes the same
     * transformer instance on to the adapter.
     */
    public static FeedWithAdapter newSearchFeedAdapter(final String searchTerm,
                                                       final int numberOfVisibleItems,
                                                       final AdPathParams adPathParams,
                                                       final DFPAd.DFPAdDebugListener debugListener,
                                                       final SearchType searchType,
                                                       final DFPAdTransformerConfig transformerConfig) {
        SearchFeed searchFeed = new SearchFeed(searchTerm, searchType);
        DFPAdFeedTransformer transformer = new DFPAdFeedTransformer(adPathParams, transformerConfig);
        ListenableFuture<BarcelonaFeed> transformedFeed = IndexFeed.transformIndexFeed(
                searchFeed,
                searchTerm,
                transformer);

        return createFeedWithAdapter(numberOfVisibleItems, searchFeed, transformedFeed, debugListener, transformer);
    }

    private String searchTerm;
    private SearchType searchType;

    /**
     * checkNotNull throws NullPointerException on a null term or type, so construction fails
     * before the cache load runs.
     */
    private SearchFeed(String searchTerm, SearchType searchType) {
        Preconditions.checkNotNull(searchTerm);
        Preconditions.checkNotNull(searchType);
        this.searchTerm = searchTerm;
        this.searchType = searchType;
        // Start with cached data
        updateFeedContentFromCache();
    }

    @Override
    public boolean canLoadMore() {
        return !isLoadingMore() && searchTerm != null;
    }

    @Override
    ListenableFuture<Collection<Content>> getIndexFeedRequestFuture(int offset) {
        // The search type and offset go straight to the API, so the same term can be paged
        // separately for each type.
        return APIManager.INSTANCE.fetchIndexForSearchTerm(searchTerm, searchType, offset);
    }

    @Override
    ListenableFuture<Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>> getIndexFeedFetchFuture() {
        // The term is wrapped in a one-element ImmutableList to build the collection key; for
        // example, term "x" gives the key for ["x"] under the given type.
        final ListenableFuture<DatabaseListFetchResult<Content>> fetchedContentFuture =
                DatabaseManager.fetchCheckedList(
                        DatabaseManager.sharedInstance().getReadConnection(),
                        DatabaseManager.getFormattedSearchCollectionId(ImmutableList.of(searchTerm), searchType),
                        Content.class,
                        true);
        // A plain transform suffices because no second asynchronous lookup is made. A failed
        // database fetch fails the returned future unchanged.
        return Futures.transform(
                fetchedContentFuture,
                new Function<DatabaseListFetchResult<Content>, Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>>() {
                    @Override
                    public Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType> apply(
                            DatabaseListFetchResult<Content> fetchedContent) {
                        return new Pair<>(fetchedContent, IndexDefinition.IndexType.DYNAMIC);
                    }
                });
    }

    @Override
    public String getDatabaseCollection() {
        // Must stay identical to the key used in getIndexFeedFetchFuture, or the reported
        // collection would not match the rows read.
        return DatabaseManager.getFormattedSearchCollectionId(ImmutableList.of(searchTerm), searchType);
    }
}
