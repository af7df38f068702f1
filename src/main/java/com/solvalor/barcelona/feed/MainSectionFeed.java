/*
 * Feeds the content of the app's main section, whose list id is not known up front but comes from
 * the main Section in AppConfig. That section is cached in a field. It is filled lazily from local
 * storage, and re-read after each network page arrives on the main thread executor. When no list
 * id is available yet, the database read returns an immediate empty result rather than failing,
 * while getDatabaseCollection throws IllegalStateException. Otherwise the read loads the stored
 * list, looks up whether it is curated, and falls back to DYNAMIC if that lookup fails.
 */
package com.solvalor.barcelona.feed;

import android.util.Pair;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.ads.AdPathParams;
import com.solvalor.barcelona.ads.DFPAd;
import com.solvalor.barcelona.feed.transformers.DFPAdFeedTransformer;
import com.solvalor.barcelona.feed.transformers.DFPAdTransformerConfig;
import com.solvalor.barcelona.persistence.DatabaseListFetchResult;
import com.solvalor.barcelona.persistence.DatabaseManager;
import com.solvalor.barcelona.persistence.PersistedCollectionMetadata;
import com.solvalor.barcelona.persistence.model.AppConfig;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.persistence.model.Section;
import com.solvalor.barcelona.requests.APIManager;
import com.solvalor.barcelona.requests.IndexDefinition;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Feed of content from the "Main" section of the app.
 */
public class MainSectionFeed extends IndexFeed {

    /**
     * Absent until AppConfig supplies a main section. Written by the request callback and by the
     * lazy getter, and read by getMainSection.
     */
    private Optional<Section> mainSection = Optional.absent();

    public static FeedWithAdapter newFeedAdapter(final int numberOfVisibleItems,
                                                 final DFPAd.DFPAdDebugListener debugListener,
                                                 final DFPAdTransformerConfig transformerConfig) {
        // The ad path is fixed: both optional path parts are "index" and the type is
        // TOP_LEVEL_SECTION, so callers pass no AdPathParams here.
        AdPathParams adPathParams = new AdPathParams(Optional.of("index"),
                                                     Optional.<String>of("index"),
                                                     AdPathParams.Type.TOP_LEVEL_SECTION);
        MainSectionFeed mainSectionFeed = new MainSectionFeed();
        DFPAdFeedTransformer transformer = new DFPAdFeedTransformer(adPathParams, transformerConfig);
        ListenableFuture<BarcelonaFeed> transformedFeed = transformIndexFeed(mainSectionFeed, transformer);
        return createFeedWithAdapter(numberOfVisibleItems,
                                     mainSectionFeed,
                                     transformedFeed,
                                     debugListener,
                                     transformer);
    }

    /**
     * Private, so instances come only from newFeedAdapter. The cache load may find no list id yet,
     * in which case the fetch path yields an empty result.
     */
    private MainSectionFeed() {
        // Start with cached feed data
        updateFeedContentFromCache();
    }

    @Override
    public boolean canLoadMore() {
        // Unlike feeds keyed by a caller's id, this has no id precondition: the API call for the
        // main section needs only the offset.
        return !isLoadingMore();
    }

    @Override
    ListenableFuture<Collection<Content>> getIndexFeedRequestFuture(int offset) {
        // The page is returned unchanged. The callback runs on the main thread executor, and on
        // each page it refreshes mainSection from AppConfig, so the field can change after every
        // network load.
        return Futures.transform(
                APIManager.INSTANCE.fetchIndexForMainSection(offset),
                new Function<Collection<Content>, Collection<Content>>() {
                    @Override
                    public Collection<Content> apply(Collection<Content> collection) {
                        mainSection = AppConfig.getMainSection();
                        return collection;
                    }
                },
                BarcelonaApplication.getApplication().getMainThreadExecutor());
    }

    @Override
    ListenableFuture<Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>> getIndexFeedFetchFuture() {
        // Starts null so that a missing section or a missing list id both leave it null.
        String listId = null;
        try {
            // Guava Optional.get throws IllegalStateException when absent. It fails whether the
            // section or its list id is missing, and the catch turns either case into a null
            // listId.
            listId = getAndUpdateMainSectionFromDatastoreIfNecessary().get().getListId().get();
        } catch (IllegalStateException e) {
            // NOP
        }
        // No list ID yet: return an empty result
        if (listId == null) {
            // An empty content list with metadata built from 0 and an empty string list, typed
            // DYNAMIC, completes at once. This lets callers proceed before AppConfig has been
            // fetched.
            return Futures.immediateFuture(
                    new Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>(
                            new DatabaseListFetchResult<>(
                                    ImmutableList.<Content>of(),
                                    new PersistedCollectionMetadata(0, ImmutableList.<String>of())),
                            IndexDefinition.IndexType.DYNAMIC));
        }
        // A final copy is needed so the anonymous classes below can capture the id.
        final String validListId = listId;
        final ListenableFuture<DatabaseListFetchResult<Content>> fetchedContentFuture =
                DatabaseManager.fetchCheckedList(
                        DatabaseManager.sharedInstance().getReadConnection(),
                        DatabaseManager.sharedInstance().getFormattedSectionListId(validListId),
                        Content.class,
                        true);
        // Chains the curated-list lookup after the stored content arrives and pairs the two
        // results.
        return Futures.transformAsync(
                fetchedContentFuture,
                new AsyncFunction<DatabaseListFetchResult<Content>, Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>>() {
                    @Override
                    public ListenableFuture<Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>> apply(
                            final DatabaseListFetchResult<Content> fetchedContent) throws Exception {
                        ListenableFuture<Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>> listIdFuture =
                                Futures.transform(
                                        DatabaseManager.sharedInstance().isIndexCurated(validListId),
                                        new Function<IndexDefinition.IndexType, Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>>() {
                                            @Override
                                            public Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType> apply(
                                                    IndexDefinition.IndexType indexType) {
                                                return new Pair<>(fetchedContent, indexType);
                                            }
                                        });
                        // Any Throwable from the curated lookup is logged with the list id and
                        // replaced by DYNAMIC, so stored content still reaches the caller. A
                        // failed content fetch is not caught here.
                        listIdFuture =
                                Futures.catching(
                                        listIdFuture,
                                        Throwable.class,
                                        new Function<Throwable, Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>>() {
                                            @Override
                                            public Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType> apply(Throwable throwable) {
                                                Log.exception(throwable, "Error checking if listId: %s is a curated list or not.", validListId);
                                                return new Pair<>(fetchedContent, IndexDefinition.IndexType.DYNAMIC);
                                            }
                                        });
                        return listIdFuture;
                    }
                });
    }

    /**
     * If the main section has not been fetched yet, we try to get it from local storage.
     * @return Optional main section.
     */
    private Optional<Section> getAndUpdateMainSectionFromDatastoreIfNecessary() {
        // Reads AppConfig only while the field is absent. Once set, the field is replaced only by
        // the request callback in getIndexFeedRequestFuture.
        if (!mainSection.isPresent()) {
            mainSection = AppConfig.getMainSection();
        }
        return mainSection;
    }

    @Override
    public String getDatabaseCollection() {
        String mainSectionListId = null;
        try {
            // Same extraction as in getIndexFeedFetchFuture: an absent section or list id leaves
            // mainSectionListId null.
            mainSectionListId = getAndUpdateMainSectionFromDatastoreIfNecessary().get().getListId().get();
        } catch (IllegalStateException e) {
            // NOP
        }
        if (mainSectionListId != null) {
            return DatabaseManager.sharedInstance().getFormattedSectionListId(mainSectionListId);
        } else {
            // Callers must tolerate this until AppConfig holds a main section with a list id.
            throw new IllegalStateException("No list ID yet -- still need to fetch AppConfig");
        }
    }

    /**
     * Returns the cached value as is, without consulting AppConfig.
     */
    public Optional<Section> getMainSection() {
        return mainSection;
    }
}
