package com.solvalor.barcelona.analytics;

import com.google.common.collect.ImmutableList;

/**
 * The index of a story opened from a breaking-news push notification.
 */
public class BreakingNewsIndexNavigationContext extends IndexNavigationContext {

    public static final long serialVersionUID = 1L;

    public BreakingNewsIndexNavigationContext() {
        // A one-element section path, so these stories count under one "Breaking News" section.
        super(ImmutableList.of("Breaking News"));
    }
}
