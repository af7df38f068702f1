/*
 * Sends each call to a child adapter found by a linear search in list order. Content-based calls
 * (bind and view type) use acceptsContent, and holder creation uses canBindViewType. The
 * composite's own accept and can-bind checks are true when any child's is, so composites can be
 * nested. At construction a tap listener goes on each child that re-sends its taps through this
 * adapter's listeners.
 */
package com.welvotec.library.feeds;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Combines several view adapters: each content item goes to the first adapter that accepts
 * it, each view type to the first adapter that can bind it. The adapters' view types must not
 * overlap. Taps in any of them are passed on as taps of this adapter.
 */
public class RecyclerViewMultiFeedViewAdapter<T> extends RecyclerViewFeedViewAdapter<T> {

    private final List<RecyclerViewFeedViewAdapter<T>> adapters;

    public RecyclerViewMultiFeedViewAdapter(List<RecyclerViewFeedViewAdapter<T>> adapters) {
        // Changing the caller's list later neither adds nor removes adapters. Only the adapters
        // copied here get the tap forwarding.
        this.adapters = new ArrayList<>(adapters);
        for (RecyclerViewFeedViewAdapter<T> adapter : this.adapters) {
            adapter.addTapListener(new ViewTapListener() {
                @Override
                public void viewWasTappedForContent(Object content) {
                    notifyListenersViewWasTappedForContent(content);
                }
            });
        }
    }

    /**
     * The first match wins: if two children accept the same content, only the earlier one binds it
     * and gives its view type.
     */
    private RecyclerViewFeedViewAdapter<T> adapterForContent(Object content) {
        for (RecyclerViewFeedViewAdapter<T> adapter : adapters) {
            if (adapter.acceptsContent(content)) {
                return adapter;
            }
        }
        // Content that no child accepts throws here. That surfaces from the feed adapter's
        // getItemViewType or binding.
        throw new IllegalArgumentException(String.format((Locale) null, "No adapter accepts content %s", content));
    }

    private RecyclerViewFeedViewAdapter<T> adapterForViewType(int viewType) {
        for (RecyclerViewFeedViewAdapter<T> adapter : adapters) {
            if (adapter.canBindViewType(viewType)) {
                return adapter;
            }
        }
        throw new IllegalArgumentException(String.format((Locale) null, "No adapter binds view type %d", viewType));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This looks up by type while binding looks up by content. If child A accepts an item and
        // returns type 3, but an earlier child B also claims type 3, B creates the holder and A
        // binds it.
        return adapterForViewType(viewType).onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object content) {
        adapterForContent(content).onBindViewHolder(holder, content);
    }

    @Override
    public int getItemViewType(Object content) {
        return adapterForContent(content).getItemViewType(content);
    }

    @Override
    public boolean acceptsContent(Object content) {
        for (RecyclerViewFeedViewAdapter<T> adapter : adapters) {
            if (adapter.acceptsContent(content)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canBindViewType(int viewType) {
        for (RecyclerViewFeedViewAdapter<T> adapter : adapters) {
            if (adapter.canBindViewType(viewType)) {
                return true;
            }
        }
        return false;
    }
}
