package com.solvalor.barcelona.activities;

import androidx.annotation.Nullable;

import com.solvalor.barcelona.StatusViewCoordinator;

/**
 * A page of the {@link PagingMediaActivity}: one image or video.
 */
public interface PagingMediaFragment {

    /**
     * Whether the page's media has loaded, and so can be shared.
     */
    boolean mediaDidLoad();

    /**
     * Set while the page is in view, so it reports into the activity's status view; null when it
     * leaves.
     */
    void setStatusViewCoordinator(@Nullable StatusViewCoordinator statusViewCoordinator);
}
