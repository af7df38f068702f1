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

    @Override
    public void onChildViewAttachedToWindow(View view) {
        setAdIsDisplaying(view, true);
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        setAdIsDisplaying(view, false);
    }

    private static void setAdIsDisplaying(View view, boolean adIsDisplaying) {
        // The cell is still (or already) a child of the list here, so its position tells which
        // content of the list's feed it shows.
        final RecyclerView recyclerView = (RecyclerView) view.getParent();
        if (!(recyclerView.getAdapter() instanceof RecyclerViewFeedAdapter)) {
            return;
        }
        final List<?> content = ((RecyclerViewFeedAdapter<?>) recyclerView.getAdapter()).getFeed().getContent();
        final int position = recyclerView.getChildLayoutPosition(view);
        if (position >= 0 && position < content.size() && content.get(position) instanceof DFPAd) {
            ((DFPAd) content.get(position)).setAdIsDisplaying(adIsDisplaying);
        }
    }
}
