package com.solvalor.barcelona.requests;

/**
 * How the API defines a list: its type, and the id under which its stories are fetched.
 */
public class IndexDefinition {

    /**
     * A dynamic list is filled by the server's rules; a curated one is ordered by an editor.
     */
    public enum IndexType {
        DYNAMIC,
        CURATED
    }

    private final IndexType indexType;
    private final String id;

    /**
     * No equals is defined, so two definitions with the same type and id compare unequal.
     */
    public IndexDefinition(IndexType indexType, String id) {
        this.indexType = indexType;
        this.id = id;
    }

    public IndexType getIndexType() {
        return indexType;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "IndexDefinition{" + indexType + ", id=" + id + '}';
    }
}
