/*
 * Loads the F2 app configs of one app-config section asynchronously. The public constructors
 * decide whether a section database key is given, and both pass it, the title and the optional
 * parent title to the private constructor. Each load builds a SectionLoader from these values. It
 * maps the loaded Section into an immutable list with one F2AppConfig per F2 app, in the section's
 * order. The title is also reported as this source's title.
 */
package com.solvalor.barcelona.fragments.f2;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.solvalor.barcelona.persistence.model.F2App;
import com.solvalor.barcelona.persistence.model.Section;
import com.solvalor.barcelona.util.SectionLoader;

import java.util.List;

/**
 * The F2 apps of a section of the app config, found by its key or, failing that, by its title
 * under its parent's title.
 */
public class SectionF2AppCollectionSource implements F2AppCollectionSource {

    public static final long serialVersionUID = 1L;

    private final Optional<String> sectionDatabaseKey;
    private final String title;
    private final Optional<String> parentTitle;

    /**
     * Optional.of throws on a null key, so use the title-only constructor when there is no key.
     */
    public SectionF2AppCollectionSource(final String sectionDatabaseKey, final String title, final Optional<String> parentTitle) {
        this(Optional.of(sectionDatabaseKey), title, parentTitle);
    }

    public SectionF2AppCollectionSource(final String title, final Optional<String> parentTitle) {
        this(Optional.<String>absent(), title, parentTitle);
    }

    private SectionF2AppCollectionSource(final Optional<String> sectionDatabaseKey, final String title, final Optional<String> parentTitle) {
        this.sectionDatabaseKey = sectionDatabaseKey;
        this.title = title;
        this.parentTitle = parentTitle;
    }

    @Override
    public ListenableFuture<List<F2AppConfig>> loadAppConfigs() {
        // A new loader is built on each call, and no result from an earlier load is kept here.
        final SectionLoader sectionLoader = new SectionLoader(sectionDatabaseKey, Optional.of(title), parentTitle);
        return Futures.transform(sectionLoader.loadSection(), new Function<Section, List<F2AppConfig>>() {
            @Override
            public List<F2AppConfig> apply(final Section section) {
                final ImmutableList.Builder<F2AppConfig> appConfigs = ImmutableList.builder();
                for (F2App f2App : section.getF2Apps()) {
                    // Only each app's identifier and parameters are carried into its config.
                    appConfigs.add(new F2AppConfig(f2App.getIdentifier(), f2App.getParameters()));
                }
                return appConfigs.build();
            }
        });
    }

    @Override
    public Optional<String> getTitle() {
        return Optional.of(title);
    }
}
