package com.welvotec.keyvaluestore;

/**
 * Told of every committed read-write transaction that changed something. Called on the thread
 * that committed it, after the store is unlocked, so a listener may read the store.
 */
public interface StoreModifiedListener {
    /**
     * Slow work here holds up the committing thread and any blocks queued on it.
     */
    void storeModified(StoreModified storeModified);
}
