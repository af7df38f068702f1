package com.solvalor.barcelona.activities.dynamic;

import com.google.common.util.concurrent.ListenableFuture;
import com.solvalor.barcelona.fragments.BarcelonaFragment;

/**
 * Loads the fragment of a presentation; called again for each retry.
 */
public interface FragmentLoader {
    /**
     * Each call starts a new load. The future gives the fragment or the failure.
     */
    ListenableFuture<BarcelonaFragment> loadFragment();
}
