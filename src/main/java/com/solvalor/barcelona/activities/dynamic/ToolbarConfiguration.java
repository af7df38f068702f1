package com.solvalor.barcelona.activities.dynamic;

import android.graphics.Typeface;

import com.google.common.base.Optional;

/**
 * What the toolbar shows for a screen: the masthead, or a title and how it is styled. An
 * absent typeface or size means the property defaults.
 */
public interface ToolbarConfiguration {
    /**
     * When true, the masthead is shown instead of a title.
     */
    boolean shouldShowMasthead();

    Optional<String> getToolbarTitle();

    boolean toolbarTitleAllUppercase();

    Optional<Typeface> getTypefaceForTitle();

    Optional<Float> getFontSizeForTitle();
}
