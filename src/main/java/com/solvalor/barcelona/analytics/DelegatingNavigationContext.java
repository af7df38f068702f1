package com.solvalor.barcelona.analytics;

import com.google.common.base.Optional;

/**
 * A screen that belongs to the one it was opened from (a gallery of a story, a photo of a
 * gallery): it reports the parent's index and story.
 */
public class DelegatingNavigationContext extends AbstractNavigationContext {

    public static final long serialVersionUID = 1L;

    /**
     * Adds nothing of its own: with no parent it has no index, no story and an empty section path.
     */
    public DelegatingNavigationContext(Optional<NavigationContext> parent) {
        super(parent);
    }

    public DelegatingNavigationContext(NavigationContext parent) {
        this(Optional.of(parent));
    }
}
