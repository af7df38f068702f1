package com.solvalor.barcelona.analytics;

/**
 * The kind of page an analytics page view is for.
 */
public enum EventContentType {
    Index,
    Story,
    ScrollingMedia,
    Photo,
    Video
}
