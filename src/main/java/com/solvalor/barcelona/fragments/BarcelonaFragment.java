package com.solvalor.barcelona.fragments;

import com.solvalor.barcelona.activities.dynamic.ToolbarConfiguration;

/**
 * A screen's content. Activities put it in their content area through the platform fragment
 * manager, under its tag, and set up the toolbar from its {@link ToolbarConfiguration}.
 */
public abstract class BarcelonaFragment extends android.app.Fragment implements ToolbarConfiguration {
    /**
     * The tag the fragment is put in the content area under, and looked up by in the fragment
     * manager.
     */
    public abstract String getBarcelonaFragmentTag();
}
