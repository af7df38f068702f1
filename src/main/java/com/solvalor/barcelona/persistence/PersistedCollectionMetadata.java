package com.solvalor.barcelona.persistence;

import com.google.common.collect.ImmutableList;

/**
 * A stored list as read back: the server's count for the whole list (from the last page saved)
 * and the keys stored so far, in list order.
 */
public class PersistedCollectionMetadata {

    private final int totalCount;
    /**
     * All listed keys, skipped ones included, so this can be longer than the fetched contents.
     */
    private final ImmutableList<String> keys;

    public PersistedCollectionMetadata(int totalCount, ImmutableList<String> keys) {
        this.totalCount = totalCount;
        this.keys = keys;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ImmutableList<String> getKeys() {
        return keys;
    }
}
