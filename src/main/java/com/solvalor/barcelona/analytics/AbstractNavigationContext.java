package com.solvalor.barcelona.analytics;

import android.content.Intent;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

/**
 * A navigation context reached from another one: what a subclass does not answer itself comes
 * from its parent. Without a parent there is no index and no story context.
 */
public abstract class AbstractNavigationContext implements NavigationContext {

    public static final long serialVersionUID = 1L;

    // The same key as NavigationContext's, declared again so Kotlin can read it through this class.
    public static final String INTENT_KEY_PARENT = NavigationContext.INTENT_KEY_PARENT;

    /**
     * With an absent parent there is no index or story context, the section path is empty, and the
     * story getters throw.
     */
    private final Optional<NavigationContext> parent;

    protected AbstractNavigationContext(Optional<NavigationContext> parent) {
        this.parent = parent;
    }

    /**
     * Puts the context into the intent under INTENT_KEY_PARENT; an absent one adds nothing, so the
     * receiving screen reads it back as absent.
     */
    public static void addParentNavigationContextToIntent(Intent intent, Optional<NavigationContext> parentNavigationContext) {
        if (parentNavigationContext.isPresent()) {
            // Stored as a Serializable extra, so the whole chain of parents goes with it.
            intent.putExtra(INTENT_KEY_PARENT, parentNavigationContext.get());
        }
    }

    public Optional<NavigationContext> getParent() {
        return parent;
    }

    @Override
    public boolean hasIndexContext() {
        // Subclasses answer for themselves by overriding, as StoryNavigationContext does for the
        // story.
        return parent.isPresent() && parent.get().hasIndexContext();
    }

    @Override
    public boolean hasStoryContext() {
        return parent.isPresent() && parent.get().hasStoryContext();
    }

    @Override
    public Iterable<String> getSectionPathComponents() {
        // A child reports its parent's section path, so a story counts under the index it came
        // from.
        return parent.isPresent() ? parent.get().getSectionPathComponents() : ImmutableList.<String>of();
    }

    @Override
    public String getStoryOriginUrlPath() {
        return storyParent().getStoryOriginUrlPath();
    }

    @Override
    public String getStoryID() {
        return storyParent().getStoryID();
    }

    @Override
    public String getStoryTitle() {
        return storyParent().getStoryTitle();
    }

    /**
     * Callers should check hasStoryContext first; without a parent these getters throw
     * IllegalStateException.
     */
    private NavigationContext storyParent() {
        if (!parent.isPresent()) {
            throw new IllegalStateException("This context has no story");
        }
        return parent.get();
    }
}
