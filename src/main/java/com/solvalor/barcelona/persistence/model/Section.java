package com.solvalor.barcelona.persistence.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.util.DecoratedJsonNode;

import java.net.URI;
import java.util.List;

/**
 * A section of the paper. It shows a list (by list id), a web page (by url) or market-data
 * apps. Stored in the "sections" collection by its key.
 */
public class Section implements KeyedModel {

    public static final long serialVersionUID = 1L;

    private final String key;
    private final String title;
    private final Optional<String> listId;
    private final Optional<URI> url;
    private final Optional<String> adPath;
    private final ImmutableList<F2App> f2Apps;
    private final Optional<String> parentSectionTitle;

    public Section(String key, String title, Optional<String> listId, Optional<URI> url, Optional<String> adPath, ImmutableList<F2App> f2Apps, Optional<String> parentSectionTitle) {
        this.key = key;
        this.title = title;
        this.listId = listId;
        this.url = url;
        this.adPath = adPath;
        this.f2Apps = f2Apps;
        this.parentSectionTitle = parentSectionTitle;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public Optional<String> getListId() {
        return listId;
    }

    public Optional<URI> getUrl() {
        return url;
    }

    public Optional<String> getAdPath() {
        return adPath;
    }

    /**
     * Handed out as the ImmutableList itself, so a caller that tries to change it gets an
     * exception.
     */
    public List<F2App> getF2Apps() {
        return f2Apps;
    }

    /**
     * The title of the section this one is listed under; absent for a top-level section.
     */
    public Optional<String> getParentSectionTitle() {
        return parentSectionTitle;
    }

    @Override
    public String toString() {
        return "Section{key=" + key + ", title=" + title + ", listId=" + listId + ", url=" + url + ", parent=" + parentSectionTitle + '}';
    }

    /**
     * Reads {"_id", "title", "list_id", "url", "ad_path", "f2_apps": [...], "sections": [...]};
     * "_id" and "title" are required, a malformed url fails.
     */
    static Section createFromJSON(JsonNode json, Optional<String> parentSectionTitle) {
        DecoratedJsonNode decoratedJsonNode = DecoratedJsonNode.decorate(json);
        // The url is converted only when present. URI.create throws on a malformed one, and
        // createFlattenedListFromJSON catches that and drops the section.
        Optional<String> url = decoratedJsonNode.path("url").optText();
        // A missing "_id" or "title" throws here. Every other field may be absent.
        return new Section(decoratedJsonNode.path("_id").asTextOrThrow(),
                decoratedJsonNode.path("title").asTextOrThrow(),
                decoratedJsonNode.path("list_id").optText(),
                url.isPresent() ? Optional.of(URI.create(url.get())) : Optional.<URI>absent(),
                decoratedJsonNode.path("ad_path").optText(),
                F2App.FROM_JSON_FACTORY.createListFromJSON(json.path("f2_apps")),
                parentSectionTitle);
    }

    /**
     * Each section followed by its subsections ("sections"), which get its title as their
     * parent's. A section that cannot be read is left out with its subsections.
     */
    static ImmutableList<Section> createFlattenedListFromJSON(JsonNode sections, Optional<String> parentSectionTitle) {
        ImmutableList.Builder<Section> flattened = ImmutableList.builder();
        // A missing "sections" is a MissingNode, which iterates as empty, so the recursion ends at
        // sections without subsections.
        for (JsonNode json : sections) {
            try {
                // A section is added before its subsections, depth first. For example,
                // [A{sections: [B, C]}, D] gives A, B, C, D, and B and C carry "A" as their parent
                // title.
                Section section = createFromJSON(json, parentSectionTitle);
                flattened.add(section);
                // Only the immediate parent's title is passed down, not the whole path.
                flattened.addAll(createFlattenedListFromJSON(json.path("sections"), Optional.of(section.getTitle())));
            } catch (RuntimeException e) {
                Log.exception(e, "Skipping a section that could not be parsed: %s", json);
            }
        }
        return flattened.build();
    }
}
