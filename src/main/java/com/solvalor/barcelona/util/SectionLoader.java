/*
 * Resolves a `Section` asynchronously, either by its database key, by matching its title and
 * parent title, or by the key first with the titles as a fallback. The constructors require at
 * least a key or a title. `loadSection` picks the path from which of these are present.
 */
package com.solvalor.barcelona.util;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.persistence.DatabaseListFetchResult;
import com.solvalor.barcelona.persistence.DatabaseManager;
import com.solvalor.barcelona.persistence.model.Section;

public class SectionLoader {

    private final Optional<String> databaseKey;
    private final Optional<String> title;
    private final Optional<String> parentTitle;

    public SectionLoader(Optional<String> databaseKey, Optional<String> title, Optional<String> parentTitle)
    {
        // Both values may be present, and that enables the key-then-titles fallback in
        // `loadSection`.
        Preconditions.checkArgument(databaseKey.isPresent() || title.isPresent(), "Must provide either databaseKey or title");

        this.databaseKey = databaseKey;
        this.title = title;
        this.parentTitle = parentTitle;
    }

    public SectionLoader(String databaseKey, String title, Optional<String> parentTitle)
    {
        this(Optional.of(databaseKey), Optional.of(title), parentTitle);
    }

    public SectionLoader(String title, Optional<String> parentTitle)
    {
        this(Optional.<String>absent(), Optional.of(title), parentTitle);
    }

    public SectionLoader(String databaseKey)
    {
        this(Optional.of(databaseKey), Optional.<String>absent(), Optional.<String>absent());
    }

    public ListenableFuture<Section> loadSectionByKey()
    {
        // Calls `databaseKey.get()`, so this must only be called when a key was given, or it
        // throws.
        return DatabaseManager.fetchCheckedObject(DatabaseManager.sharedInstance().getReadConnection(), "sections", databaseKey.get(), Section.class);
    }

    public ListenableFuture<Section> loadSectionByTitles()
    {
        // Fetches every stored section and scans the list in memory. This requires `title` to be
        // present.
        return Futures.transform(DatabaseManager.fetchCheckedList(DatabaseManager.sharedInstance().getReadConnection(), "sections", Section.class, false), new Function<DatabaseListFetchResult<Section>, Section>() {
            @Override
            public Section apply(DatabaseListFetchResult<Section> input) {

                for (Section section : input.getContents()) {
                    // A section matches only when both its title and its parent title equal the
                    // stored values under `Objects.equal`. The first match in list order wins.
                    if (Objects.equal(section.getTitle(), SectionLoader.this.title.get()) && Objects.equal(section.getParentSectionTitle(), SectionLoader.this.parentTitle)) {
                        return section;
                    }
                }

                // Thrown inside the transform, so the returned future fails instead of the caller
                // seeing an exception.
                throw new RuntimeException("Unable to find an appropriate section");
            }
        });
    }

    public ListenableFuture<Section> loadSection()
    {

        if (databaseKey.isPresent()) {

            ListenableFuture<Section> firstPass = loadSectionByKey();

            if (title.isPresent()) {
                // Any failure of the key lookup, including a missing record, is replaced by the
                // title scan. The fallback is started on the main-thread executor.
                return Futures.catchingAsync(firstPass, Throwable.class, new AsyncFunction<Throwable, Section>() {
                    @Override
                    public ListenableFuture<Section> apply(Throwable input) throws Exception {
                        return loadSectionByTitles();
                    }
                }, BarcelonaApplication.getApplication().getMainThreadExecutor());
            } else {
                return firstPass;
            }
        }

        // Reached only when there is no key, which means the constructor check guarantees a title.
        return loadSectionByTitles();

    }
}
