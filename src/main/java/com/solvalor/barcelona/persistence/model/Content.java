/*
 * Models one piece of API content and parses it from JSON. parseFields reads the fields that every
 * kind of content shares into a mutable Fields holder. A subclass constructor then passes that
 * holder to the package-private Content constructor, and Story's factory picks which subclass to
 * build. The list factory sends each entry of a response's "content" array through Story's factory
 * and keeps the items that parse. getAllMedia and makeExceptHybridWebViewInjectable build a media
 * list and a fallback HTML link from the parsed values.
 */
package com.solvalor.barcelona.persistence.model;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.welvotec.library.hybridwebview.NativeViewOrHtml;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.persistence.CollectionFactoryResult;
import com.solvalor.barcelona.persistence.CollectionFromJSONFactory;
import com.solvalor.barcelona.persistence.ParsedCollectionMetadata;
import com.solvalor.barcelona.util.DecoratedJsonNode;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import java.net.URI;
import java.util.List;
import java.util.Locale;

/**
 * A piece of content from the API: a story, a gallery, a Sunshine Girl or a pointer (see
 * {@link Story#FROM_JSON_FACTORY} for the JSON). Stored by its id.
 */
public abstract class Content implements KeyedModel, MediaContentListProvider {

    public static final long serialVersionUID = 1L;

    private final String id;
    private final String headline;
    private final Optional<URI> originURL;
    private final Optional<DateTime> publishedOn;
    private final Optional<DateTime> modifiedOn;
    private final ImmutableList<Author> authors;
    private final Optional<List<StoryTag>> tags;
    private final ImmutableList<Category> categories;
    private final Optional<FeaturedMedia> featuredMedia;
    private final ImmutableList<ContentElement> contentElements;

    /**
     * Only classes in this package can build content. The Fields passed in must have been filled
     * by parseFields, because nothing is checked here and each value is copied as it stands.
     */
    Content(Fields fields) {
        this.id = fields.id;
        this.headline = fields.headline;
        this.originURL = fields.originURL;
        this.publishedOn = fields.publishedOn;
        this.modifiedOn = fields.modifiedOn;
        this.authors = fields.authors;
        this.tags = fields.tags;
        this.categories = fields.categories;
        this.featuredMedia = fields.featuredMedia;
        this.contentElements = fields.contentElements;
    }

    @Override
    public String getKey() {
        return id;
    }

    public String getId() {
        return id;
    }

    public String getHeadline() {
        return headline;
    }

    /**
     * The story's page on the paper's web site.
     */
    public Optional<URI> getOriginURL() {
        return originURL;
    }

    /**
     * The path of {@link #getOriginURL()}, such as "/news/local/transit-line-opens".
     */
    public Optional<String> getOriginUrlPath() {
        return originURL.isPresent() ? Optional.fromNullable(originURL.get().getPath()) : Optional.<String>absent();
    }

    public Optional<DateTime> getPublishedOn() {
        return publishedOn;
    }

    public Optional<DateTime> getModifiedOn() {
        return modifiedOn;
    }

    public Iterable<Author> getAuthors() {
        return authors;
    }

    /**
     * Absent when the API sent no tags at all.
     */
    public Optional<List<StoryTag>> getTags() {
        return tags;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * The first category; a category with no path when there is none.
     */
    public Category getMainCategory() {
        // A new pathless Category is built so callers never get null.
        // Category.getCategoryPathComponentName on it gives absent at any depth.
        return categories.isEmpty() ? new Category(Optional.<String>absent()) : categories.get(0);
    }

    public Optional<FeaturedMedia> getFeaturedMedia() {
        return featuredMedia;
    }

    public List<ContentElement> getContentElements() {
        return contentElements;
    }

    /**
     * The featured image and video, then the media of the body (galleries give all of theirs),
     * in page order.
     */
    @Override
    public List<MediaContentElement> getAllMedia() {
        ImmutableList.Builder<MediaContentElement> media = ImmutableList.builder();
        if (featuredMedia.isPresent()) {
            // asSet turns an absent image or video into an empty set, so nothing is added for it.
            // The featured media always comes before the body media.
            media.addAll(featuredMedia.get().getImage().asSet());
            media.addAll(featuredMedia.get().getVideo().asSet());
        }
        // A body image or video is added as it is, a gallery is expanded into its own media, and
        // text elements add nothing. Example: a featured image plus a body of [text, gallery of 3,
        // image] gives 1 + 3 + 1 = 5 items.
        for (ContentElement element : contentElements) {
            if (element instanceof MediaContentElement) {
                media.add((MediaContentElement) element);
            } else if (element instanceof GalleryContentElement) {
                media.addAll(((GalleryContentElement) element).getAllMedia());
            }
        }
        return media.build();
    }

    /**
     * The part of a Sunshine Girl or pointer page that the page itself cannot show: a link to
     * the content on the web site, titled with its headline.
     */
    public static NativeViewOrHtml makeExceptHybridWebViewInjectable(Content content) {
        // The headline is HTML-encoded here, and the URL is encoded below before it goes into the
        // href attribute, so characters such as & or quotes become entities in the markup.
        String headline = TextUtils.htmlEncode(content.getHeadline());
        if (!content.getOriginURL().isPresent()) {
            // Passing (Locale) null makes String.format apply no localization. Without an origin
            // URL the headline is shown as plain text, with no link.
            return new NativeViewOrHtml(String.format((Locale) null, "<p class=\"except-hybrid-web-view\">%s</p>", headline));
        }
        return new NativeViewOrHtml(String.format((Locale) null, "<p class=\"except-hybrid-web-view\"><a href=\"%s\">%s</a></p>",
                TextUtils.htmlEncode(content.getOriginURL().get().toString()), headline));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", headline=" + headline + '}';
    }

    /**
     * The fields every kind of content has, read by {@link #parseFields(JsonNode)}.
     */
    static class Fields {
        /**
         * Every field is assigned by parseFields before the holder reaches the Content
         * constructor. The holder has no defaults, so a field left unset would reach the object as
         * null.
         */
        String id;
        String headline;
        Optional<URI> originURL;
        Optional<DateTime> publishedOn;
        Optional<DateTime> modifiedOn;
        ImmutableList<Author> authors;
        Optional<List<StoryTag>> tags;
        ImmutableList<Category> categories;
        Optional<FeaturedMedia> featuredMedia;
        ImmutableList<ContentElement> contentElements;
    }

    /**
     * "_id" and "headline" are required; a missing or malformed one fails with
     * IllegalArgumentException. Malformed optional fields and body elements are left out.
     */
    static Fields parseFields(JsonNode json) {
        DecoratedJsonNode decoratedJsonNode = DecoratedJsonNode.decorate(json);
        Fields fields = new Fields();
        // The required fields are read first, so a failure here aborts the whole item before any
        // optional field is parsed. The id read here also labels the later log messages.
        fields.id = decoratedJsonNode.path("_id").asTextOrThrow();
        fields.headline = decoratedJsonNode.path("headline").asTextOrThrow();

        // The field starts absent, so a URL that URI.create rejects (for example one containing a
        // space) is only logged and leaves the field absent instead of failing the content.
        fields.originURL = Optional.absent();
        Optional<String> originURL = decoratedJsonNode.path("origin_url").optText();
        if (originURL.isPresent()) {
            try {
                fields.originURL = Optional.of(URI.create(originURL.get()));
            } catch (IllegalArgumentException e) {
                Log.exception(e, "Unable to parse the origin url of content %s", fields.id);
            }
        }

        fields.publishedOn = parseDate(decoratedJsonNode.path("published_on").optText(), fields.id);
        fields.modifiedOn = parseDate(decoratedJsonNode.path("modified_on").optText(), fields.id);
        fields.authors = Author.FROM_JSON_FACTORY.createListFromJSON(json.path("authors"));
        // isArray separates a missing or non-array "tags" (absent) from an empty array (present
        // but empty), and getTags exposes that difference.
        fields.tags = json.path("tags").isArray()
                ? Optional.<List<StoryTag>>of(StoryTag.FROM_JSON_FACTORY.createListFromJSON(json.path("tags")))
                : Optional.<List<StoryTag>>absent();
        fields.categories = Category.FROM_JSON_FACTORY.createListFromJSON(json.path("categories"));

        fields.featuredMedia = Optional.absent();
        // Only a JSON object is parsed. Any runtime failure inside FeaturedMedia's factory, such
        // as a bad image url, drops the featured media but keeps the content.
        if (json.path("featured_media").isObject()) {
            try {
                fields.featuredMedia = Optional.of(FeaturedMedia.FROM_JSON_FACTORY.createFromJSON(json.path("featured_media")));
            } catch (RuntimeException e) {
                Log.exception(e, "Unable to parse the featured media of content %s", fields.id);
            }
        }

        ImmutableList.Builder<ContentElement> contentElements = ImmutableList.builder();
        // Iterating a missing "content_elements" node yields nothing, so content without a body
        // gets an empty list. Each element is tried as text, then as a gallery, then through
        // createMediaFromJSON, which throws for any other type. The catch then skips just that
        // element.
        for (JsonNode element : json.path("content_elements")) {
            try {
                if (TextContentElement.canParse(element)) {
                    contentElements.add(TextContentElement.FROM_JSON_FACTORY.createFromJSON(element));
                } else if (GalleryContentElement.canParse(element)) {
                    contentElements.add(GalleryContentElement.FROM_JSON_FACTORY.createFromJSON(element));
                } else {
                    contentElements.add(GalleryContentElement.createMediaFromJSON(element));
                }
            } catch (RuntimeException e) {
                Log.exception(e, "Skipping a content element of content %s that could not be parsed: %s", fields.id, element);
            }
        }
        fields.contentElements = contentElements.build();
        return fields;
    }

    /**
     * ISO 8601 with an offset ("2022-04-18T09:30:00-04:00"); the offset is kept as the zone.
     */
    private static Optional<DateTime> parseDate(Optional<String> text, String id) {
        if (!text.isPresent()) {
            return Optional.absent();
        }
        try {
            // dateTimeParser also accepts shorter ISO forms, such as a bare date. Text it rejects
            // is logged and becomes absent instead of failing the content.
            return Optional.of(ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(text.get()));
        } catch (IllegalArgumentException e) {
            Log.exception(e, "Unable to parse the date %s of content %s", text.get(), id);
            return Optional.absent();
        }
    }

    /**
     * Reads a list response, {"total": 8, "content": [content, ...]}. An item that cannot be
     * parsed is left out; "total" defaults to the number of items read.
     */
    public static CollectionFromJSONFactory<Content, ParsedCollectionMetadata> FROM_JSON_FACTORY = new CollectionFromJSONFactory<Content, ParsedCollectionMetadata>() {
        @Override
        public CollectionFactoryResult<Content, ParsedCollectionMetadata> createCollectionFromJSON(JsonNode json) {
            // A missing or non-array "content" fails the whole response, whereas a bad item below
            // only drops that item.
            if (!json.path("content").isArray()) {
                throw new IllegalArgumentException("Expected a \"content\" array in the list response, found: " + json);
            }
            ImmutableList.Builder<Content> content = ImmutableList.builder();
            for (JsonNode item : json.path("content")) {
                try {
                    // Story's factory picks the subclass from "type". An item with an unknown type
                    // throws and is skipped by the catch.
                    content.add(Story.FROM_JSON_FACTORY.createFromJSON(item));
                } catch (RuntimeException e) {
                    Log.exception(e, "Skipping a list item that could not be parsed: %s", item);
                }
            }
            ImmutableList<Content> contents = content.build();
            // canConvertToInt is false for a missing "total", for text and for numbers outside the
            // int range. Example: 3 items read from a response without "total" give a count of 3,
            // while "total": 8 gives 8 even if fewer items parsed.
            int totalCount = json.path("total").canConvertToInt() ? json.path("total").asInt() : contents.size();
            return new CollectionFactoryResult<>(contents, new ParsedCollectionMetadata(totalCount));
        }
    };
}
