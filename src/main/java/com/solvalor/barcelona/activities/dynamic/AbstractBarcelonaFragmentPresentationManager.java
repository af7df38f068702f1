/*
 * Holds a fragment loader and, once the controller reports a load, the loaded fragment. Every
 * toolbar getter asks that fragment when it is present, and otherwise falls back to the fields set
 * through the no-fragment setters. Setters notify the optional change listener: a new loader
 * triggers fragmentLoaderChanged, and a new no-fragment toolbar value triggers
 * toolbarConfigurationChanged. The loader must be set before loadFragment is called, or the
 * returned future fails.
 */
package com.solvalor.barcelona.activities.dynamic;

import android.graphics.Typeface;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.solvalor.barcelona.fragments.BarcelonaFragment;

/**
 * A presentation manager whose fragment comes from a {@link FragmentLoader}. The toolbar shows
 * what the loaded fragment asks for; until one is loaded, the "when no fragment" values.
 */
public abstract class AbstractBarcelonaFragmentPresentationManager implements PresentationManager {

    /**
     * Null until setFragmentLoader is called; while it is null, loadFragment returns a failed
     * future rather than throwing.
     */
    private FragmentLoader fragmentLoader;
    /**
     * Stays present once set: a later load replaces it, but nothing clears it.
     */
    private Optional<BarcelonaFragment> fragment = Optional.absent();
    private Optional<String> toolbarTitleWhenNoFragment = Optional.absent();
    /**
     * Until a fragment loads, the masthead shows, the title is not uppercased and no title is
     * given.
     */
    private boolean shouldShowMastheadWhenNoFragment = true;
    private boolean shouldUppercaseToolbarTitleWhenNoFragment = false;
    private Optional<ChangeListener> changeListener = Optional.absent();

    @Override
    public void setChangeListener(ChangeListener changeListener) {
        // A null listener becomes absent, which is how the controller detaches on close; after
        // that, setters notify no one.
        this.changeListener = Optional.fromNullable(changeListener);
    }

    /**
     * A loader set after the presentation started replaces the fragment with the new loader's.
     */
    public void setFragmentLoader(FragmentLoader fragmentLoader) {
        this.fragmentLoader = fragmentLoader;
        // With no listener yet, the loader is only stored and is used on the next load.
        if (changeListener.isPresent()) {
            changeListener.get().fragmentLoaderChanged();
        }
    }

    public void setToolbarTitleWhenNoFragment(Optional<String> toolbarTitleWhenNoFragment) {
        this.toolbarTitleWhenNoFragment = toolbarTitleWhenNoFragment;
        toolbarConfigurationChanged();
    }

    public void setShouldShowMastheadWhenNoFragment(boolean shouldShowMastheadWhenNoFragment) {
        this.shouldShowMastheadWhenNoFragment = shouldShowMastheadWhenNoFragment;
        toolbarConfigurationChanged();
    }

    public void setShouldUppercaseToolbarTitleWhenNoFragment(boolean shouldUppercaseToolbarTitleWhenNoFragment) {
        this.shouldUppercaseToolbarTitleWhenNoFragment = shouldUppercaseToolbarTitleWhenNoFragment;
        toolbarConfigurationChanged();
    }

    private void toolbarConfigurationChanged() {
        if (changeListener.isPresent()) {
            changeListener.get().toolbarConfigurationChanged();
        }
    }

    @Override
    public ListenableFuture<BarcelonaFragment> loadFragment() {
        if (fragmentLoader == null) {
            // Returns a failed future rather than throwing, so the caller's failure path shows the
            // error state with a retry button.
            return Futures.immediateFailedFuture(new IllegalStateException("No fragment loader set for " + this));
        }
        return fragmentLoader.loadFragment();
    }

    @Override
    public void fragmentWasLoaded(BarcelonaFragment fragment) {
        // The controller calls this only for the latest load; from then on, the getters below read
        // this fragment.
        this.fragment = Optional.of(fragment);
    }

    @Override
    public boolean shouldShowMasthead() {
        return fragment.isPresent() ? fragment.get().shouldShowMasthead() : shouldShowMastheadWhenNoFragment;
    }

    @Override
    public Optional<String> getToolbarTitle() {
        return fragment.isPresent() ? fragment.get().getToolbarTitle() : toolbarTitleWhenNoFragment;
    }

    @Override
    public boolean toolbarTitleAllUppercase() {
        return fragment.isPresent() ? fragment.get().toolbarTitleAllUppercase() : shouldUppercaseToolbarTitleWhenNoFragment;
    }

    @Override
    public Optional<Typeface> getTypefaceForTitle() {
        // Typeface and size have no fallback here; absent lets the toolbar code use the navbar
        // defaults.
        return fragment.isPresent() ? fragment.get().getTypefaceForTitle() : Optional.<Typeface>absent();
    }

    @Override
    public Optional<Float> getFontSizeForTitle() {
        return fragment.isPresent() ? fragment.get().getFontSizeForTitle() : Optional.<Float>absent();
    }
}
