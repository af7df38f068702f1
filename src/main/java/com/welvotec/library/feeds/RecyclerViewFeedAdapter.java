/*
 * Adapts a Feed to RecyclerView.Adapter without keeping a copy of its content: item count, view
 * type and binding each read feed.getContent() afresh, and a content update redraws the whole
 * list. The constructor puts one listener on the feed and one tap listener on the view adapter,
 * and each passes its events on to this adapter's change listeners with the adapter as the source.
 * Cell creation and binding go to the view adapter, and binding also decides when to page.
 */
package com.welvotec.library.feeds;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows a feed in a RecyclerView: one item per content object, cells from the view adapter.
 * The list follows every content update of the feed; binding one of the last cells asks the
 * feed for more, so scrolling to the end pages it. Change listeners hear the feed's reloads and
 * load-mores and the taps on cells.
 */
public class RecyclerViewFeedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The first six callbacks match the Feed events one for one. The tap callback carries the
     * content object the view adapter reported.
     */
    public interface RecyclerViewFeedAdapterChangeListener<T> {
        void feedAdapterDidStartReload(RecyclerViewFeedAdapter<T> feedAdapter);
        void feedAdapterDidFinishReload(RecyclerViewFeedAdapter<T> feedAdapter);
        void feedAdapterDidFailReload(RecyclerViewFeedAdapter<T> feedAdapter);
        void feedAdapterDidStartLoadMore(RecyclerViewFeedAdapter<T> feedAdapter);
        void feedAdapterDidFinishLoadMore(RecyclerViewFeedAdapter<T> feedAdapter);
        void feedAdapterDidFailLoadMore(RecyclerViewFeedAdapter<T> feedAdapter);
        void feedAdapterViewForContentWasTapped(RecyclerViewFeedAdapter<T> feedAdapter, Object content);
    }

    private final Feed<T> feed;
    private final RecyclerViewFeedViewAdapter<T> viewAdapter;
    /**
     * Copy-on-write, so a listener can remove itself while it is being called without breaking the
     * loop over the list.
     */
    private final List<RecyclerViewFeedAdapterChangeListener<T>> changeListeners = new CopyOnWriteArrayList<>();
    // How many cells from the end a bind asks the feed for more.
    private int loadMoreThreshold = 1;

    public RecyclerViewFeedAdapter(Feed<T> feed, RecyclerViewFeedViewAdapter<T> viewAdapter) {
        this.feed = feed;
        this.viewAdapter = viewAdapter;
        // Each reload and load-more event of the feed is passed on to every change listener in the
        // order they were added.
        feed.addFeedChangeListener(new Feed.FeedChangeListener<T>() {
            @Override
            public void feedDidStartReload(Feed<T> f) {
                for (RecyclerViewFeedAdapterChangeListener<T> listener : changeListeners) {
                    listener.feedAdapterDidStartReload(RecyclerViewFeedAdapter.this);
                }
            }

            @Override
            public void feedDidFinishReload(Feed<T> f) {
                for (RecyclerViewFeedAdapterChangeListener<T> listener : changeListeners) {
                    listener.feedAdapterDidFinishReload(RecyclerViewFeedAdapter.this);
                }
            }

            @Override
            public void feedDidFailReload(Feed<T> f) {
                for (RecyclerViewFeedAdapterChangeListener<T> listener : changeListeners) {
                    listener.feedAdapterDidFailReload(RecyclerViewFeedAdapter.this);
                }
            }

            @Override
            public void feedDidStartLoadMore(Feed<T> f) {
                for (RecyclerViewFeedAdapterChangeListener<T> listener : changeListeners) {
                    listener.feedAdapterDidStartLoadMore(RecyclerViewFeedAdapter.this);
                }
            }

            @Override
            public void feedDidFinishLoadMore(Feed<T> f) {
                for (RecyclerViewFeedAdapterChangeListener<T> listener : changeListeners) {
                    listener.feedAdapterDidFinishLoadMore(RecyclerViewFeedAdapter.this);
                }
            }

            @Override
            public void feedDidFailLoadMore(Feed<T> f) {
                for (RecyclerViewFeedAdapterChangeListener<T> listener : changeListeners) {
                    listener.feedAdapterDidFailLoadMore(RecyclerViewFeedAdapter.this);
                }
            }

            @Override
            public void feedDidUpdateContent(Feed<T> f) {
                // The feed says only that its content changed, not which positions, so every cell
                // is redrawn. Rebinding the trailing cells can call loadMoreFeed again.
                notifyDataSetChanged();
            }
        });
        // Taps from the view adapter's cells are passed on with the same content object and this
        // adapter as the source.
        viewAdapter.addTapListener(new RecyclerViewFeedViewAdapter.ViewTapListener() {
            @Override
            public void viewWasTappedForContent(Object content) {
                for (RecyclerViewFeedAdapterChangeListener<T> listener : changeListeners) {
                    listener.feedAdapterViewForContentWasTapped(RecyclerViewFeedAdapter.this, content);
                }
            }
        });
    }

    public Feed<T> getFeed() {
        return feed;
    }

    public void addChangeListener(RecyclerViewFeedAdapterChangeListener<T> listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(RecyclerViewFeedAdapterChangeListener<T> listener) {
        changeListeners.remove(listener);
    }

    public void setLoadMoreThreshold(int loadMoreThreshold) {
        // Values below 1 become 1, so the last cell always asks for more. For example, 0 or -4
        // becomes 1, and 5 stays 5.
        this.loadMoreThreshold = Math.max(1, loadMoreThreshold);
    }

    public void reloadFeed() {
        feed.reload();
    }

    private void loadMoreFeed() {
        // A feed that does not page, or has nothing more to load, is not asked. loadMore can be
        // called on every bind of a trailing cell, so the feed must cope with repeated calls while
        // a load is still running.
        if (feed.canLoadMore()) {
            feed.loadMore();
        }
    }

    @Override
    public int getItemCount() {
        return feed.getContent().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the content object, not from the position, so the view adapter
        // chooses the cell layout from what it shows.
        return viewAdapter.getItemViewType(feed.getContent().get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is whatever getItemViewType returned for some item.
        return viewAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        viewAdapter.onBindViewHolder(holder, feed.getContent().get(position));
        // With 20 items and a threshold of 1, only position 19 triggers (19 >= 20 - 1). With a
        // threshold of 3, positions 17 to 19 trigger. Empty content binds nothing, so it never
        // pages; it needs a reload first.
        if (position >= getItemCount() - loadMoreThreshold) {
            loadMoreFeed();
        }
    }
}
