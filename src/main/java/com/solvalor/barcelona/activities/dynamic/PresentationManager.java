package com.solvalor.barcelona.activities.dynamic;

import com.google.common.util.concurrent.ListenableFuture;
import com.solvalor.barcelona.fragments.BarcelonaFragment;

/**
 * Made by a {@link PresentationSource} for one presentation, which a
 * {@link DynamicFragmentController} runs: it loads the fragment and configures the toolbar
 * while the fragment is (or is not yet) there.
 */
public interface PresentationManager extends ToolbarConfiguration {

    /**
     * Tells the controller that the fragment must be loaded again, or that the toolbar
     * configuration changed.
     */
    interface ChangeListener {
        void fragmentLoaderChanged();

        void toolbarConfigurationChanged();
    }

    /**
     * Null removes the listener, as DynamicFragmentController.close does.
     */
    void setChangeListener(ChangeListener changeListener);

    /**
     * Each call may start a fresh load. The controller ignores all but the result of its latest
     * call.
     */
    ListenableFuture<BarcelonaFragment> loadFragment();

    /**
     * The fragment that is shown from now on; the toolbar follows it.
     */
    void fragmentWasLoaded(BarcelonaFragment fragment);

    /**
     * Called once the presentation is closed.
     */
    void cleanUp();
}
