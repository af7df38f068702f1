/*
 * A root navigation context with no parent: it always reports an index and answers the section
 * path itself, from an immutable copy taken at construction. Later changes to the passed iterable
 * do not reach that copy. Its story getters throw, so callers check hasStoryContext first.
 */
package com.solvalor.barcelona.analytics;

import com.google.common.collect.ImmutableList;

/**
 * The context of a story index: its place among the sections, e.g. ["News", "Local"].
 */
public class IndexNavigationContext implements NavigationContext {

    public static final long serialVersionUID = 1L;

    private final ImmutableList<String> sectionPathComponents;

    public IndexNavigationContext(Iterable<String> sectionPathComponents) {
        this.sectionPathComponents = ImmutableList.copyOf(sectionPathComponents);
    }

    @Override
    public boolean hasIndexContext() {
        return true;
    }

    @Override
    public boolean hasStoryContext() {
        return false;
    }

    @Override
    public Iterable<String> getSectionPathComponents() {
        return sectionPathComponents;
    }

    @Override
    public String getStoryOriginUrlPath() {
        // A delegating context whose parent is an index also ends up here, because it forwards
        // story getters to its parent.
        throw new IllegalStateException("An index context has no story");
    }

    @Override
    public String getStoryID() {
        throw new IllegalStateException("An index context has no story");
    }

    @Override
    public String getStoryTitle() {
        throw new IllegalStateException("An index context has no story");
    }
}
