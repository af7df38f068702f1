package com.solvalor.barcelona.persistence;

import com.google.common.collect.ImmutableList;

/**
 * The objects of a stored list, in list order, with the list's metadata.
 */
public class DatabaseListFetchResult<T> {

    /**
     * With skipMissing set, this can be shorter than the metadata's keys, so positions in the two
     * lists can differ.
     */
    private final ImmutableList<T> contents;
    private final PersistedCollectionMetadata metadata;

    public DatabaseListFetchResult(ImmutableList<T> contents, PersistedCollectionMetadata metadata) {
        this.contents = contents;
        this.metadata = metadata;
    }

    public ImmutableList<T> getContents() {
        return contents;
    }

    public PersistedCollectionMetadata getMetadata() {
        return metadata;
    }
}
