package com.solvalor.barcelona.persistence.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.CharMatcher;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.solvalor.barcelona.persistence.AbstractFromJSONFactory;
import com.solvalor.barcelona.util.DecoratedJsonNode;

import java.io.Serializable;
import java.util.Locale;

/**
 * A category is a path of section names, such as "/news/local/"; the component at a depth names
 * the section at that level ("news" at 0, "local" at 1).
 */
public class Category implements Serializable {

    public static final long serialVersionUID = 1L;

    private final Optional<String> path;

    public Category(Optional<String> path) {
        this.path = path;
    }

    public Optional<String> getPath() {
        return path;
    }

    /**
     * @return the path component at the depth, absent when the path is absent or shorter
     */
    public static Optional<String> getCategoryPathComponentName(Category category, int depth) {
        if (!category.path.isPresent()) {
            return Optional.absent();
        }
        // Empty components are dropped and the rest trimmed, so leading, trailing or doubled
        // slashes do not shift depths: "/news//local/" gives [news, local].
        ImmutableList<String> components = ImmutableList.copyOf(Splitter.on('/').omitEmptyStrings().trimResults().split(category.path.get()));
        // A negative depth or one past the last component gives absent rather than throwing.
        return depth >= 0 && depth < components.size() ? Optional.of(components.get(depth)) : Optional.<String>absent();
    }

    /**
     * The path component at the depth in the form the category colour keys take: lower case,
     * each run of other characters than letters and digits a dash ("Arts & Life" gives
     * "arts-life"), the way AdLogic canonicalizes section names.
     */
    public static Optional<String> getCanonicalizedBackgroundColorName(Category category, int depth) {
        Optional<String> name = getCategoryPathComponentName(category, depth);
        if (!name.isPresent()) {
            return name;
        }
        // Locale.CANADA keeps lower-casing the same whatever the device locale. Non-ASCII letters
        // also become dashes, and dashes at the ends are trimmed: "(Sports)" gives "sports", not
        // "-sports-".
        return Optional.of(CharMatcher.is('-').trimFrom(name.get().toLowerCase(Locale.CANADA).replaceAll("[^a-z0-9]+", "-")));
    }

    @Override
    public String toString() {
        return "Category{" + path + '}';
    }

    public static final AbstractFromJSONFactory<Category> FROM_JSON_FACTORY = new AbstractFromJSONFactory<Category>() {
        @Override
        public Category createFromJSON(JsonNode json) {
            // A category without a text "path" is still kept, with an absent path.
            return new Category(DecoratedJsonNode.decorate(json).path("path").optText());
        }
    };
}
