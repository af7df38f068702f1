package com.welvotec.keyvaluestore;

import com.google.common.collect.ImmutableList;

/**
 * The changes of one committed read-write transaction, in the order they were made.
 */
public class StoreModified {

    private final ImmutableList<ObjectChange> changes;

    /**
     * Takes an immutable list, so no listener can change what the others see.
     */
    StoreModified(ImmutableList<ObjectChange> changes) {
        this.changes = changes;
    }

    public Iterable<ObjectChange> getChanges() {
        return changes;
    }
}
