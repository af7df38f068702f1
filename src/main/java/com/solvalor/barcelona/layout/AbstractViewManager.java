package com.solvalor.barcelona.layout;

import android.view.View;

/**
 * Owns an inflated cell view and configures it; a {@link ManagedViewHolder} carries it through
 * a RecyclerView.
 */
public abstract class AbstractViewManager {

    private final View rootView;

    public AbstractViewManager(View rootView) {
        this.rootView = rootView;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Each call makes a new holder around the same root view, so call it once per inflated view.
     */
    public ManagedViewHolder createViewHolder() {
        return new ManagedViewHolder(this);
    }
}
