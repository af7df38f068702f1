package com.solvalor.barcelona.feed;

/**
 * What a search term is matched against: a category or tag, by its name or by its slug.
 */
public enum SearchType {
    CATEGORY,
    CATEGORY_SLUG,
    TAG,
    TAG_SLUG
}
