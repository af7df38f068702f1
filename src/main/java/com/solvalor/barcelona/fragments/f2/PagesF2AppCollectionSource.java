/*
 * Serves a fixed list of F2 app configs, copied once into an immutable list by the constructor and
 * returned by every load as an already completed future; it has no title.
 */
package com.solvalor.barcelona.fragments.f2;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

/**
 * Apps given up front, such as the pages of a stock profile built from a link.
 */
public class PagesF2AppCollectionSource implements F2AppCollectionSource {

    public static final long serialVersionUID = 1L;

    private final ImmutableList<F2AppConfig> appConfigs;

    public PagesF2AppCollectionSource(final List<F2AppConfig> appConfigs) {
        // Later changes to the caller's list do not reach the loaded apps.
        this.appConfigs = ImmutableList.copyOf(appConfigs);
    }

    @Override
    public ListenableFuture<List<F2AppConfig>> loadAppConfigs() {
        return Futures.<List<F2AppConfig>>immediateFuture(appConfigs);
    }

    @Override
    public Optional<String> getTitle() {
        return Optional.absent();
    }
}
