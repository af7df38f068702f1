package com.solvalor.barcelona.feed;

import android.util.Pair;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.welvotec.library.feeds.Feed;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.ads.DFPAd;
import com.solvalor.barcelona.feed.transformers.DFPAdFeedTransformer;
import com.solvalor.barcelona.persistence.DatabaseListFetchResult;
import com.solvalor.barcelona.persistence.model.AdConfig;
import com.solvalor.barcelona.persistence.model.AppConfig;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.requests.IndexDefinition;

import java.util.Collection;
import java.util.List;

/**
 * A feed of the stories of an index: its content is the index as stored in the database. A
 * reload fetches the first page from the server, a load-more the page that follows the stories
 * already there; each stores its page and the content is then read back from the database.
 */
public abstract class IndexFeed extends Feed<Content> {

    /**
     * Immutable, and replaced whole on every read of the stored index.
     */
    private List<Content> content = ImmutableList.of();
    /**
     * True from the start of a load-more until its page has been read back from the database, or
     * it failed.
     */
    private boolean loadingMore = false;
    /**
     * Set by an empty load-more page and cleared by a successful reload.
     */
    private boolean reachedEnd = false;

    /**
     * Fetches the page of the index that starts at the given story, and stores it.
     */
    abstract ListenableFuture<Collection<Content>> getIndexFeedRequestFuture(int offset);

    /**
     * Reads the stored index, with its kind.
     */
    abstract ListenableFuture<Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>> getIndexFeedFetchFuture();

    @Override
    public abstract boolean canLoadMore();

    public abstract String getDatabaseCollection();

    @Override
    public List<Content> getContent() {
        return content;
    }

    /**
     * Also true once a load-more came back empty: past the end of the index nothing more is
     * asked for until the next reload.
     */
    protected boolean isLoadingMore() {
        return loadingMore || reachedEnd;
    }

    /**
     * Read the stored index with no follow-up.
     */
    protected void updateFeedContentFromCache() {
        updateFeedContentFromCache(null);
    }

    /**
     * Reads the stored index into the content, then runs the follow-up (on the main thread).
     */
    private void updateFeedContentFromCache(final Runnable andThen) {
        Futures.addCallback(getIndexFeedFetchFuture(), new FutureCallback<Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType>>() {
            @Override
            public void onSuccess(Pair<DatabaseListFetchResult<Content>, IndexDefinition.IndexType> result) {
                // A copy, so later changes to the fetch result never show in the content.
                content = ImmutableList.copyOf(result.first.getContents());
                notifyDidUpdateContent();
                if (andThen != null) {
                    andThen.run();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Nothing stored yet: the content stays as it is.
                Log.exception(throwable, "Unable to read the stored index %s", IndexFeed.this);
                // The follow-up runs on failure too, so a reload or load-more still finishes and
                // loadingMore is still cleared.
                if (andThen != null) {
                    andThen.run();
                }
            }
        }, BarcelonaApplication.getApplication().getMainThreadExecutor());
    }

    @Override
    public void reload() {
        notifyDidStartReload();
        // Offset 0 asks for the first page.
        Futures.addCallback(getIndexFeedRequestFuture(0), new FutureCallback<Collection<Content>>() {
            @Override
            public void onSuccess(Collection<Content> page) {
                // A fresh first page makes load-more possible again after the end was reached.
                reachedEnd = false;
                // The finish is reported only after the stored index is read back, so listeners of
                // the finish see the new content.
                updateFeedContentFromCache(new Runnable() {
                    @Override
                    public void run() {
                        notifyDidFinishReload();
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.exception(throwable, "Unable to reload the index %s", IndexFeed.this);
                // The content stays as it was.
                notifyDidFailReload();
            }
        }, BarcelonaApplication.getApplication().getMainThreadExecutor());
    }

    @Override
    public void loadMore() {
        // Set before the request, so isLoadingMore holds off a second load-more while this one
        // runs.
        loadingMore = true;
        notifyDidStartLoadMore();
        // "from" is the number of stories already there, so the next page follows them.
        Futures.addCallback(getIndexFeedRequestFuture(content.size()), new FutureCallback<Collection<Content>>() {
            @Override
            public void onSuccess(Collection<Content> page) {
                // Only an empty page marks the end; any non-empty page clears it.
                reachedEnd = page.isEmpty();
                updateFeedContentFromCache(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared only after the read-back, so the next offset already counts this
                        // page's stories.
                        loadingMore = false;
                        notifyDidFinishLoadMore();
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.exception(throwable, "Unable to load more of the index %s", IndexFeed.this);
                // reachedEnd is left alone, so a failed load-more can be tried again.
                loadingMore = false;
                notifyDidFailLoadMore();
            }
        }, BarcelonaApplication.getApplication().getMainThreadExecutor());
    }

    static ListenableFuture<BarcelonaFeed> transformIndexFeed(final IndexFeed indexFeed, final DFPAdFeedTransformer transformer) {
        return transformIndexFeed(indexFeed, Optional.<String>absent(), transformer);
    }

    /**
     * The feed with ads. The ads follow the app config's ad configuration, so the feed is made
     * once the cached config is read; with no config, or no ad configuration in it, it has no
     * ads.
     */
    static ListenableFuture<BarcelonaFeed> transformIndexFeed(final IndexFeed indexFeed, final String searchTerm, final DFPAdFeedTransformer transformer) {
        return transformIndexFeed(indexFeed, Optional.of(searchTerm), transformer);
    }

    private static ListenableFuture<BarcelonaFeed> transformIndexFeed(final IndexFeed indexFeed, final Optional<String> searchTerm, final DFPAdFeedTransformer transformer) {
        // A failed read or a missing config both become absent, so the feed is still made, only
        // without ads.
        final ListenableFuture<Optional<AppConfig>> appConfig = Futures.catching(
                Futures.transform(AppConfig.readCachedAppConfigAsync(), new Function<AppConfig, Optional<AppConfig>>() {
                    @Override
                    public Optional<AppConfig> apply(AppConfig input) {
                        return Optional.fromNullable(input);
                    }
                }),
                Throwable.class,
                new Function<Throwable, Optional<AppConfig>>() {
                    @Override
                    public Optional<AppConfig> apply(Throwable throwable) {
                        return Optional.absent();
                    }
                });
        return Futures.transform(appConfig, new Function<Optional<AppConfig>, BarcelonaFeed>() {
            @Override
            public BarcelonaFeed apply(Optional<AppConfig> input) {
                // Set before the feed is made, so its first transform already sees the ad config
                // and search term.
                transformer.setAdConfig(input.isPresent() ? Optional.fromNullable(input.get().getAdConfig()) : Optional.<AdConfig>absent());
                transformer.setSearchTerm(searchTerm);
                return new BarcelonaFeed(indexFeed, transformer);
            }
        }, BarcelonaApplication.getApplication().getMainThreadExecutor());
    }

    static FeedWithAdapter createFeedWithAdapter(final int numberOfVisibleItems,
                                                 final IndexFeed indexFeed,
                                                 final ListenableFuture<BarcelonaFeed> barcelonaFeed,
                                                 final DFPAd.DFPAdDebugListener debugListener,
                                                 final DFPAdFeedTransformer transformer) {
        return new FeedWithAdapter(numberOfVisibleItems, indexFeed, barcelonaFeed, debugListener, transformer);
    }
}
