/*
 * The story fields are answered from this object. hasIndexContext and the section path still come
 * from the parent, so a story opened without a parent has no index and an empty path.
 */
package com.solvalor.barcelona.analytics;

import com.google.common.base.Optional;

/**
 * A story page: the story itself, in the index of the screen it was opened from.
 */
public class StoryNavigationContext extends AbstractNavigationContext {

    public static final long serialVersionUID = 1L;

    private final String storyID;
    private final String storyTitle;
    private final String storyOriginUrlPath;

    public StoryNavigationContext(Optional<NavigationContext> parent, String storyID, String storyTitle, String storyOriginUrlPath) {
        super(parent);
        this.storyID = storyID;
        this.storyTitle = storyTitle;
        this.storyOriginUrlPath = storyOriginUrlPath;
    }

    /**
     * True even without a parent; the inherited check would report false in that case.
     */
    @Override
    public boolean hasStoryContext() {
        return true;
    }

    @Override
    public String getStoryOriginUrlPath() {
        return storyOriginUrlPath;
    }

    @Override
    public String getStoryID() {
        return storyID;
    }

    @Override
    public String getStoryTitle() {
        return storyTitle;
    }
}
