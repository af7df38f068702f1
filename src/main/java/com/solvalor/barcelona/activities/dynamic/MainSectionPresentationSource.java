/*
 * Builds the app's main-section screen asynchronously: a load first fetches the app config, then
 * reads the main section from it, then builds the fragment on the main-thread executor. Each
 * presentation manager counts its own loads, so its first load passes false as the force flag and
 * every later load passes true. The fragment type depends on what the section holds: a list ID
 * gives an index list and F2 apps give an F2 web page. A section with only a URL, or with none of
 * the three, fails the load.
 */
package com.solvalor.barcelona.activities.dynamic;

import android.content.Context;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.ads.AdPathParams;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.fragments.BarcelonaFragment;
import com.solvalor.barcelona.fragments.IndexFragment;
import com.solvalor.barcelona.fragments.f2.F2WebFragment;
import com.solvalor.barcelona.fragments.f2.SectionF2AppCollectionSource;
import com.solvalor.barcelona.persistence.model.AppConfig;
import com.solvalor.barcelona.persistence.model.F2App;
import com.solvalor.barcelona.persistence.model.Section;
import com.solvalor.barcelona.requests.APIManager;
import com.solvalor.barcelona.util.AsyncChain;

import java.net.URI;
import java.util.List;
import java.util.Locale;

/**
 * A PresentationSource that can asynchronously display the fragment for
 * a section marked as "main".
 */
public class MainSectionPresentationSource
        implements PresentationSource
{
    /**
     * Handed unchanged to every fragment built here as its parent navigation context.
     */
    private final Optional<NavigationContext> parentNavigationContext;

    public MainSectionPresentationSource(final Optional<NavigationContext> baseContext)
    {
        this.parentNavigationContext = baseContext;
    }

    @Override
    public PresentationManager newPresentationManager(final Context context)
    {
        // The manager always shows the masthead and never a toolbar title, whatever fragment is
        // loaded.
        return new AbstractBarcelonaFragmentPresentationManager()
        {
            // Counts this manager's loadFragment calls; it is 0 only on the first call, so
            // clearCache is false then and true on every retry.
            int attempts = 0;

            {
                setFragmentLoader(new FragmentLoader() {
                    @Override
                    public ListenableFuture<BarcelonaFragment> loadFragment()
                    {
                        try
                        {
                            return MainSectionPresentationSource.this.loadFragment(context, attempts > 0);
                        }
                        finally
                        {
                            // Incremented in finally, so a call that throws before returning a
                            // future still counts and the next attempt forces the config fetch.
                            attempts++;
                        }
                    }
                });
            }

            @Override
            public Optional<String> getToolbarTitle()
            {
                return Optional.absent();
            }

            @Override
            public boolean shouldShowMasthead()
            {
                return true;
            }

            @Override
            public void cleanUp()
            {
                // NOOP
            }
        };
    }

    /**
     * Runs three steps in order, each one starting only after the previous one completes, so the
     * main section is read after the config step finishes.
     */
    private ListenableFuture<BarcelonaFragment> loadFragment(final Context context, final boolean clearCache)
    {
        // Get the main section.
        final ListeningExecutorService mainThreadExecutor = BarcelonaApplication.getApplication().getMainThreadExecutor();

        // Declared as a raw AsyncFunction so it can start the chain, which is applied to null.
        final AsyncFunction configFetcher = APIManager.INSTANCE.fetchAppConfigIfNecessaryOrForcedFunction(clearCache);
        final AsyncFunction<Void, Section> mainSectionLoader = new AsyncFunction<Void, Section>()
        {
            @Override
            public ListenableFuture<Section> apply(Void aVoid) throws Exception
            {
                // Reads the main section from AppConfig only after the config step has completed.
                return Futures.transform(AppConfig.getMainSectionAsync(), new Function<Optional<Section>, Section>()
                {
                    @Override
                    public Section apply(Optional<Section> sectionOptional)
                    {
                        // Guava's Optional.get throws IllegalStateException when there is no main
                        // section; the exception fails the returned future instead of passing null
                        // to the fragment step.
                        return sectionOptional.get();
                    }
                });
            }
        };

        final Function<Section, BarcelonaFragment> fragmentCreator = new Function<Section, BarcelonaFragment>()
        {
            @Override
            public BarcelonaFragment apply(final Section input)
            {
                return MainSectionPresentationSource.this.newFragmentForMainSection(input);
            }
        };

        // Only the fragment step is given the main-thread executor, so the fragment is created on
        // the main thread.
        return AsyncChain.first(configFetcher)
                .then(mainSectionLoader)
                .then(fragmentCreator, mainThreadExecutor)
                .apply(null);
    }

    /**
     * Checks the list ID first, then F2 apps, then the URL; SectionPresentationSource checks the
     * URL before F2 apps and builds a web page for it.
     */
    private BarcelonaFragment newFragmentForMainSection(final Section mainSection)
    {
        final Optional<String> listId = mainSection.getListId();
        final List<F2App> f2Apps = mainSection.getF2Apps();
        final Optional<URI> url = mainSection.getUrl();
        if (listId.isPresent())
        {
            // The section's own title names the ad path, which is typed as a top-level section.
            final AdPathParams adPathParams = new AdPathParams(mainSection.getAdPath(), Optional.of(mainSection.getTitle()), AdPathParams.Type.TOP_LEVEL_SECTION);
            // Depth 0 and an absent parent title, because the main section sits at the top level.
            return IndexFragment.newInstance(0, new IndexFragment.ListIdIndexSource(listId.get(), adPathParams, mainSection.getTitle(), Optional.<String>absent()), parentNavigationContext);
        }
        else if (!f2Apps.isEmpty())
        {
            return F2WebFragment.newFragment(new SectionF2AppCollectionSource(mainSection.getKey(), mainSection.getTitle(), mainSection.getParentSectionTitle()), parentNavigationContext);
        }
        else if (url.isPresent())
        {
            // A section that has only a URL throws here, inside the fragment step, so the load's
            // future fails.
            throw new UnsupportedOperationException("unimplemented section type url for section = " + mainSection.toString());
        }
        else
        {
            // A null Locale makes String.format apply no localization to the message.
            throw new IllegalArgumentException(String.format((Locale) null, "Section %s has no list ID, URL, or F2 apps.", mainSection.toString()));
        }
    }
}
