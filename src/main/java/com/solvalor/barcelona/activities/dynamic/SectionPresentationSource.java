/*
 * Shows one section, looked up by its database key, as an index list, a web page or an F2 app
 * page. Until the fragment is ready, the presentation manager shows the title passed to the
 * constructor; when the section loads, the loader replaces that title with the section's stored
 * title. The loader loads the section asynchronously and builds the fragment on the main-thread
 * executor. In debug builds a tweak can skip the lookup and show a fixed web page instead.
 */
package com.solvalor.barcelona.activities.dynamic;

import android.content.Context;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.ads.AdPathParams;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.fragments.BarcelonaFragment;
import com.solvalor.barcelona.fragments.IndexFragment;
import com.solvalor.barcelona.fragments.NavigableWebFragment;
import com.solvalor.barcelona.fragments.f2.F2WebFragment;
import com.solvalor.barcelona.fragments.f2.SectionF2AppCollectionSource;
import com.solvalor.barcelona.persistence.model.F2App;
import com.solvalor.barcelona.persistence.model.Section;
import com.solvalor.barcelona.propertyManager.BoolRef;
import com.solvalor.barcelona.tweaks.BarcelonaTweaks;
import com.solvalor.barcelona.util.SectionLoader;

import java.net.URI;
import java.util.List;
import java.util.Locale;

public class SectionPresentationSource
        implements PresentationSource
{
    /**
     * Wrapped in Optional for SectionLoader, though the constructor always fills the key and the
     * title.
     */
    private Optional<String> sectionDatabaseKey;
    private Optional<String> title;
    private Optional<String> parentTitle;
    /**
     * Passed to IndexFragment as its depth when the section turns out to be a list.
     */
    private int categoryDepth;
    private Optional<NavigationContext> parentNavigationContext;
    /**
     * Used for list sections only; web and F2 pages get no ad path from here.
     */
    private AdPathParams adPathParams;

    /**
     * Guava's Optional.of throws NullPointerException here if the key or the title is null.
     */
    public SectionPresentationSource(
            final String sectionDatabaseKey,
            final String title,
            final Optional<String> parentTitle,
            final AdPathParams adPathParams,
            final int queryCategoryDepth,
            final Optional<NavigationContext> baseContext)
    {
        this.sectionDatabaseKey = Optional.of(sectionDatabaseKey);
        this.title = Optional.of(title);
        this.parentTitle = parentTitle;
        this.categoryDepth = queryCategoryDepth;
        this.parentNavigationContext = baseContext;
        this.adPathParams = adPathParams;
    }

    @Override
    public PresentationManager newPresentationManager(final Context context)
    {
        return new SectionPresentationManager();
    }

    /**
     * Each call to newPresentationManager makes a fresh manager with its own loader.
     */
    private class SectionPresentationManager
            extends AbstractBarcelonaFragmentPresentationManager
    {
        private SectionPresentationManager()
        {
            setToolbarTitleWhenNoFragment(title);
            // Because the title is always present, the masthead is never shown before a fragment
            // exists.
            setShouldShowMastheadWhenNoFragment(!title.isPresent());
            setFragmentLoader(new SectionFragmentLoader(this));
            // Read once here, so a later change to the property doesn't affect an existing
            // manager.
            setShouldUppercaseToolbarTitleWhenNoFragment(BoolRef.SECTION_LIST_ALL_UPPERCASE.get());
        }

        @Override
        public void cleanUp()
        {
            // NOOP
        }
    }

    /**
     * Holds its manager so it can update that manager's toolbar title once the section is known.
     */
    private class SectionFragmentLoader
            implements FragmentLoader
    {
        private SectionPresentationManager presentationManager;

        public SectionFragmentLoader(final SectionPresentationManager presentationManager)
        {
            this.presentationManager = presentationManager;
        }

        @Override
        public ListenableFuture<BarcelonaFragment> loadFragment()
        {
            // Both conditions must hold, so a release build always loads the real section.
            if (BarcelonaApplication.getApplication().isDebugBuild() &&
                BarcelonaTweaks.getDebugPreference(R.string.barcelona_tweak_inject_section))
            {
                return Futures.immediateFuture(
                        NavigableWebFragment.newFragment(Optional.of((NavigableWebFragment.NavigableWebSource)
                                        new NavigableWebFragment.UrlNavigableWebSource("http://autos.example")),
                                parentNavigationContext,
                                Optional.of("autos.example")));
            }

            // The transform runs on the main-thread executor, so the title update and the fragment
            // creation both happen on the main thread.
            return Futures.transform(
                    new SectionLoader(sectionDatabaseKey, title, parentTitle).loadSection(),
                    new Function<Section, BarcelonaFragment>()
                    {
                        @Override
                        public BarcelonaFragment apply(final Section input)
                        {
                            // Done before the type check, so the stored title replaces the
                            // constructor's title even when this step then throws.
                            presentationManager.setToolbarTitleWhenNoFragment(Optional.of(input.getTitle()));

                            final Optional<String> listId = input.getListId();
                            final Optional<URI> url = input.getUrl();
                            final List<F2App> f2Apps = input.getF2Apps();
                            // Order of precedence: list ID, then URL, then F2 apps; a section with
                            // several of these uses only the first.
                            if (listId.isPresent())
                            {
                                // Unlike the list in MainSectionPresentationSource, the parent
                                // title comes from the loaded section.
                                final Optional<String> parentTitleIfApplicable = input.getParentSectionTitle();
                                return IndexFragment.newInstance(
                                        categoryDepth,
                                        new IndexFragment.ListIdIndexSource(listId.get(), adPathParams, input.getTitle(), parentTitleIfApplicable),
                                        parentNavigationContext);
                            }
                            else if (url.isPresent())
                            {
                                String alternativeNavbarTitle = url.get().getHost();
                                if (alternativeNavbarTitle.startsWith("www."))
                                {
                                    alternativeNavbarTitle = alternativeNavbarTitle.substring(4);
                                }

                                return NavigableWebFragment.newFragment(
                                        Optional.of((NavigableWebFragment.NavigableWebSource)
                                                new NavigableWebFragment.UrlNavigableWebSource(url.get().toString())),
                                        parentNavigationContext,
                                        Optional.of(alternativeNavbarTitle));
                            }
                            else if (!f2Apps.isEmpty())
                            {
                                // The F2 source uses the loaded section's key, title and parent
                                // title, not the values passed to the constructor.
                                return F2WebFragment.newFragment(new SectionF2AppCollectionSource(input.getKey(), input.getTitle(), input.getParentSectionTitle()), parentNavigationContext);
                            }

                            else
                            {
                                // Fails the returned future when the section carries none of the
                                // three sources.
                                throw new IllegalArgumentException(String.format((Locale) null, "Section %s has no list ID, URL, or F2 apps.", input.toString()));
                            }
                        }
                    },
                    BarcelonaApplication.getApplication().getMainThreadExecutor());
        }
    }
}
