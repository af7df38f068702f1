package com.solvalor.barcelona.ads;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welvotec.library.feeds.RecyclerViewFeedAdapter;

import java.util.List;

/**
 * Marks the ads of a feed list as displaying while their cells are attached to the list, so a
 * returning screen reloads only the ads in view.
 */
public class DFPOnChildAttachStateChangeListener implements RecyclerView.OnChildAttachStateChangeListener {

    // The list, kept from an attach: a cell detached during layout has already left it.
    private RecyclerView recyclerView;

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // The listener follows whichever list last attached a cell.
        recyclerView = (RecyclerView) view.getParent();
        setAdIsDisplaying(view, true);
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        setAdIsDisplaying(view, false);
    }

    private void setAdIsDisplaying(View view, boolean adIsDisplaying) {
        // The cell's position in the list tells which content of the list's feed it shows.
        if (!(recyclerView.getAdapter() instanceof RecyclerViewFeedAdapter)) {
            return;
        }
        final List<?> content = ((RecyclerViewFeedAdapter<?>) recyclerView.getAdapter()).getFeed().getContent();
        // This is -1 when the view has no layout position; the bounds check then skips it.
        final int position = recyclerView.getChildLayoutPosition(view);
        // Only ad items are marked. Story cells are left alone.
        if (position >= 0 && position < content.size() && content.get(position) instanceof DFPAd) {
            ((DFPAd) content.get(position)).setAdIsDisplaying(adIsDisplaying);
        }
    }
}
