/*
 * Builds the presentation manager of the watchlist tab. Until a fragment is loaded, the manager
 * shows the watchlist header with no masthead, uppercased according to the section-list setting.
 * Its fragment loader checks the Janrain sign-in state at load time. With no signed-in email it
 * returns the sign-in prompt. Otherwise it returns an F2 web fragment over the section titled
 * "Watchlist", with no parent title and with the navigation context given at construction.
 */
package com.solvalor.barcelona.fragments.f2;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.janrain.android.Jump;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.activities.dynamic.AbstractBarcelonaFragmentPresentationManager;
import com.solvalor.barcelona.activities.dynamic.FragmentLoader;
import com.solvalor.barcelona.activities.dynamic.PresentationManager;
import com.solvalor.barcelona.activities.dynamic.PresentationSource;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.fragments.BarcelonaFragment;
import com.solvalor.barcelona.propertyManager.BoolRef;

/**
 * The watchlist tab: the reader's watchlist apps (the app config's "Watchlist" section) when
 * signed in, else the sign-in prompt.
 */
public class WatchlistLoginPresentationSource implements PresentationSource {

    public static final long serialVersionUID = 1L;

    /**
     * Matched against section titles, because the section is looked up by title alone with no
     * database key.
     */
    private static final String WATCHLIST_SECTION_TITLE = "Watchlist";

    private final Optional<NavigationContext> parentNavigationContext;

    public WatchlistLoginPresentationSource(final Optional<NavigationContext> baseContext) {
        this.parentNavigationContext = baseContext;
    }

    @Override
    public PresentationManager newPresentationManager(final Context context) {
        return new AbstractBarcelonaFragmentPresentationManager() {
            {
                setToolbarTitleWhenNoFragment(Optional.of(context.getString(R.string.watchlist_header)));
                setShouldShowMastheadWhenNoFragment(false);
                setShouldUppercaseToolbarTitleWhenNoFragment(BoolRef.SECTION_LIST_ALL_UPPERCASE.get());
                setFragmentLoader(new FragmentLoader() {
                    @Override
                    public ListenableFuture<BarcelonaFragment> loadFragment() {
                        // The check runs on every load, so after the reader signs in or out the
                        // next load gives the matching fragment; both branches return completed
                        // futures.
                        if (Jump.getSignedInUserEmail() == null) {
                            return Futures.<BarcelonaFragment>immediateFuture(new WatchlistLoginFragment());
                        }
                        return Futures.<BarcelonaFragment>immediateFuture(F2WebFragment.newFragment(
                                new SectionF2AppCollectionSource(WATCHLIST_SECTION_TITLE, Optional.<String>absent()),
                                parentNavigationContext));
                    }
                });
            }

            @Override
            public void cleanUp() {
                // NOOP
            }
        };
    }
}
