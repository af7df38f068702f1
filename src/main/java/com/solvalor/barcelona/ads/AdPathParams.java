package com.solvalor.barcelona.ads;

import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import java.io.Serializable;

/**
 * Where the ads of a screen sit in the ad unit hierarchy: the section's ad path (e.g.
 * "news/local") if it has one, the section's name, and the kind of page.
 */
public class AdPathParams implements Serializable {

    public static final long serialVersionUID = 1L;

    public enum Type {
        TOP_LEVEL_SECTION
    }

    private final Optional<String> adPath;
    private final Optional<String> section;
    private final Type type;

    public AdPathParams(Optional<String> adPath, Optional<String> section, Type type) {
        this.adPath = adPath;
        this.section = section;
        this.type = type;
    }

    public Optional<String> getAdPath() {
        return adPath;
    }

    /**
     * The components of the ad path, or the section name alone when there is no ad path.
     */
    public String[] getCategories() {
        if (adPath.isPresent()) {
            // Empty components are dropped and the others trimmed: "/news//local " gives ["news",
            // "local"].
            return Iterables.toArray(Splitter.on('/').omitEmptyStrings().trimResults().split(adPath.get()), String.class);
        }
        // With neither an ad path nor a section, the result is an empty array.
        return section.isPresent() ? new String[]{section.get()} : new String[0];
    }
}
