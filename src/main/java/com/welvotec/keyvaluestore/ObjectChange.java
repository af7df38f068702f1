package com.welvotec.keyvaluestore;

/**
 * One object written or removed by a read-write transaction, named by its collection and key.
 */
public class ObjectChange {

    private final String collection;
    private final String key;

    /**
     * Two changes of the same key are separate objects, since equals is not overridden. A list of
     * them can hold repeats.
     */
    public ObjectChange(String collection, String key) {
        this.collection = collection;
        this.key = key;
    }

    public String getCollection() {
        return collection;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        // For example, ObjectChange{posts/42}.
        return "ObjectChange{" + collection + "/" + key + '}';
    }
}
