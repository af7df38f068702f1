package com.solvalor.barcelona.persistence.model;

import java.util.List;

/**
 * Anything whose media a gallery preview or the media screens can show.
 */
public interface MediaContentListProvider {
    /**
     * Every implementation shown returns an immutable list; an image returns a list of itself.
     */
    List<MediaContentElement> getAllMedia();
}
