package com.solvalor.barcelona.layout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder for the root view of a view manager, which it keeps for binding.
 */
public class ManagedViewHolder extends RecyclerView.ViewHolder {

    private final AbstractViewManager viewManager;

    public ManagedViewHolder(AbstractViewManager viewManager) {
        // The holder's itemView is the manager's root view, so binding code reaches the manager
        // through getViewManager.
        super(viewManager.getRootView());
        this.viewManager = viewManager;
    }

    public AbstractViewManager getViewManager() {
        return viewManager;
    }
}
