package com.welvotec.library.feeds;

import java.util.Collections;
import java.util.List;

/**
 * A feed whose content is another feed's content passed through a transformer, e.g. to mix
 * ads in between the items. Reloads and load-mores go to the underlying feed; its events are
 * passed on, with the content transformed again before each content update.
 */
public class TransformedFeed<S, T> extends Feed<T> {

    public interface FeedTransformer<S, T> {
        /**
         * The result may differ in length from the input, for example when items are inserted
         * between the source items.
         */
        List<T> transform(List<S> content);
    }

    private final Feed<S> feed;
    private final FeedTransformer<S, T> transformer;
    private List<T> content = Collections.emptyList();

    public TransformedFeed(Feed<S> feed, FeedTransformer<S, T> transformer) {
        this.feed = feed;
        this.transformer = transformer;
        // The underlying feed may already hold content (e.g. from a cache).
        this.content = transformer.transform(feed.getContent());
        // Registered after the first transform, so the first update replaces content built from
        // the source's initial list.
        feed.addFeedChangeListener(new FeedChangeListener<S>() {
            @Override
            public void feedDidStartReload(Feed<S> f) {
                notifyDidStartReload();
            }

            @Override
            public void feedDidFinishReload(Feed<S> f) {
                notifyDidFinishReload();
            }

            @Override
            public void feedDidFailReload(Feed<S> f) {
                notifyDidFailReload();
            }

            @Override
            public void feedDidStartLoadMore(Feed<S> f) {
                notifyDidStartLoadMore();
            }

            @Override
            public void feedDidFinishLoadMore(Feed<S> f) {
                notifyDidFinishLoadMore();
            }

            @Override
            public void feedDidFailLoadMore(Feed<S> f) {
                notifyDidFailLoadMore();
            }

            @Override
            public void feedDidUpdateContent(Feed<S> f) {
                // Rebuilt from the whole source list on each update, on the thread that delivered
                // it. The transformer must not assume it sees only newly added items.
                content = TransformedFeed.this.transformer.transform(f.getContent());
                // The content is assigned before notifying, so listeners already read the new
                // list.
                notifyDidUpdateContent();
            }
        });
    }

    @Override
    public List<T> getContent() {
        return content;
    }

    @Override
    public void reload() {
        feed.reload();
    }

    @Override
    public boolean canLoadMore() {
        // Paging follows the source, but the adapter's load-more threshold counts transformed
        // items, which can include inserted ones.
        return feed.canLoadMore();
    }

    @Override
    public void loadMore() {
        feed.loadMore();
    }
}
