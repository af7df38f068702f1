package com.solvalor.barcelona;

import androidx.annotation.Nullable;

/**
 * Lets a page of a screen drive the screen's one {@link StatusView}: the screen hands a
 * coordinator to the page in view, and the page reports its loading state through it.
 */
public abstract class StatusViewCoordinator {

    /**
     * Retry taps reach this listener. A page sets its own while it is in view.
     */
    public abstract void setReloadListener(StatusView.ReloadListener reloadListener);

    /**
     * A null status leaves the choice to the screen.
     */
    public abstract void setStatusViewStatus(@Nullable StatusView.Status status);

    /**
     * The message text replaces the status view's default error text.
     */
    public abstract void setErrorMessage(String message);
}
