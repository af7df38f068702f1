package com.solvalor.barcelona.analytics;

import java.io.Serializable;

/**
 * Where a screen was reached from: the section path of its index and, for a story, the story.
 * Carried in Intents from screen to screen.
 */
public interface NavigationContext extends Serializable {

    /**
     * AbstractNavigationContext repeats this value under the same name.
     */
    String INTENT_KEY_PARENT = "com.solvalor.barcelona.analytics.NavigationContext.parent";

    boolean hasIndexContext();

    boolean hasStoryContext();

    Iterable<String> getSectionPathComponents();

    /**
     * Check hasStoryContext first; the index context and a context without a parent throw here.
     */
    String getStoryOriginUrlPath();

    String getStoryID();

    String getStoryTitle();
}
