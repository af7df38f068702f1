package com.solvalor.barcelona.persistence;

import com.solvalor.barcelona.persistence.model.Content;

/**
 * What a story page shows, as stored in a story collection.
 */
public interface StoryDetailContent {
    /**
     * ContentMediaSource reads stored objects of this type to find a story's media.
     */
    Content getContent();
}
