package com.welvotec.library.feeds;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates and binds the cells for the content of a feed. A {@link RecyclerViewFeedAdapter}
 * asks it for view types and holders, and hears from it when a cell is tapped.
 */
public abstract class RecyclerViewFeedViewAdapter<T> {

    /**
     * Package-private, so taps reach apps only through RecyclerViewFeedAdapter's change listeners.
     */
    interface ViewTapListener {
        void viewWasTappedForContent(Object content);
    }

    private final List<ViewTapListener> tapListeners = new CopyOnWriteArrayList<>();

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, Object content);

    public abstract int getItemViewType(Object content);

    /**
     * Together with canBindViewType, this lets RecyclerViewMultiFeedViewAdapter route content and
     * view types. An adapter must be able to bind every view type it returns for content it
     * accepts.
     */
    public abstract boolean acceptsContent(Object content);

    public abstract boolean canBindViewType(int viewType);

    /**
     * Subclasses call this when a cell is tapped. Listeners run on the caller's thread.
     */
    protected void notifyListenersViewWasTappedForContent(Object content) {
        for (ViewTapListener listener : tapListeners) {
            listener.viewWasTappedForContent(content);
        }
    }

    void addTapListener(ViewTapListener listener) {
        tapListeners.add(listener);
    }
}
