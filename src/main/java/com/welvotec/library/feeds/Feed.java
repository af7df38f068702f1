package com.welvotec.library.feeds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of content that can be reloaded and, where the source pages, extended with more.
 * Listeners hear about each reload and load-more as it starts, finishes or fails, and about
 * every change of the content.
 */
public abstract class Feed<T> {

    public interface FeedChangeListener<T> {
        void feedDidStartReload(Feed<T> feed);
        void feedDidFinishReload(Feed<T> feed);
        void feedDidFailReload(Feed<T> feed);
        void feedDidStartLoadMore(Feed<T> feed);
        void feedDidFinishLoadMore(Feed<T> feed);
        void feedDidFailLoadMore(Feed<T> feed);
        void feedDidUpdateContent(Feed<T> feed);
    }

    // Copy-on-write, so a listener may remove itself while being notified.
    private final List<FeedChangeListener<T>> listeners = new CopyOnWriteArrayList<>();

    /**
     * The current content. It only changes on the main thread, right before
     * feedDidUpdateContent is sent.
     */
    public abstract List<T> getContent();

    /**
     * Subclasses report its progress through the notify methods below.
     */
    public abstract void reload();

    /**
     * A feed that does not page keeps these defaults.
     */
    public boolean canLoadMore() {
        // With false, RecyclerViewFeedAdapter never calls loadMore.
        return false;
    }

    public void loadMore() {
    }

    /**
     * Adding the same listener twice means it is called twice. A single remove drops only one of
     * the entries.
     */
    public void addFeedChangeListener(FeedChangeListener<T> listener) {
        listeners.add(listener);
    }

    public void removeFeedChangeListener(FeedChangeListener<T> listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are called on the caller's thread in the order they were added. One that throws
     * stops the rest.
     */
    protected void notifyDidStartReload() {
        for (FeedChangeListener<T> listener : listeners) {
            listener.feedDidStartReload(this);
        }
    }

    protected void notifyDidFinishReload() {
        for (FeedChangeListener<T> listener : listeners) {
            listener.feedDidFinishReload(this);
        }
    }

    protected void notifyDidFailReload() {
        for (FeedChangeListener<T> listener : listeners) {
            listener.feedDidFailReload(this);
        }
    }

    protected void notifyDidStartLoadMore() {
        for (FeedChangeListener<T> listener : listeners) {
            listener.feedDidStartLoadMore(this);
        }
    }

    protected void notifyDidFinishLoadMore() {
        for (FeedChangeListener<T> listener : listeners) {
            listener.feedDidFinishLoadMore(this);
        }
    }

    protected void notifyDidFailLoadMore() {
        for (FeedChangeListener<T> listener : listeners) {
            listener.feedDidFailLoadMore(this);
        }
    }

    /**
     * Call only after the content has changed, because listeners read getContent at once.
     */
    protected void notifyDidUpdateContent() {
        for (FeedChangeListener<T> listener : listeners) {
            listener.feedDidUpdateContent(this);
        }
    }
}
