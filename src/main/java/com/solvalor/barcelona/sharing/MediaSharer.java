package com.solvalor.barcelona.sharing;

/**
 * Shares one medium of a media screen, as its MediaCollectionSource prepared it.
 */
public interface MediaSharer {
    /**
     * Starts sharing the one medium this sharer was made for.
     */
    void share();
}
