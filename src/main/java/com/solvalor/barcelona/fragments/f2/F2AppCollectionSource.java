package com.solvalor.barcelona.fragments.f2;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.Serializable;
import java.util.List;

/**
 * The F2 apps an {@link F2WebFragment} shows on its page, and the page's title.
 */
public interface F2AppCollectionSource extends Serializable {

    /**
     * Completes on any thread; F2WebFragment handles the result on the main thread.
     */
    ListenableFuture<List<F2AppConfig>> loadAppConfigs();

    /**
     * Absent makes F2WebFragment show the masthead instead of a toolbar title.
     */
    Optional<String> getTitle();
}
