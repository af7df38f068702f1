package com.solvalor.barcelona.persistence;

import java.io.Serializable;

/**
 * What a list response says about the whole list: how many items the server holds for it.
 */
public class ParsedCollectionMetadata implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * Overwritten on each save of its list, so after appends it is the latest page's count.
     */
    private final int totalCount;

    public ParsedCollectionMetadata(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public String toString() {
        return "ParsedCollectionMetadata{totalCount=" + totalCount + '}';
    }
}
