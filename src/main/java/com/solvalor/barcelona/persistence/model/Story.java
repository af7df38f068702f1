package com.solvalor.barcelona.persistence.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.solvalor.barcelona.persistence.AbstractFromJSONFactory;
import com.solvalor.barcelona.persistence.FromJSONFactory;
import com.solvalor.barcelona.persistence.StoryDetailContent;
import com.solvalor.barcelona.util.DecoratedJsonNode;

/**
 * Content that opens as a story page. Galleries, Sunshine Girls and pointers are stories of
 * their own kind.
 */
public class Story extends Content implements StoryDetailContent {

    public static final long serialVersionUID = 1L;

    /**
     * Package-private: stories are made by FROM_JSON_FACTORY from their "type".
     */
    Story(Fields fields) {
        super(fields);
    }

    @Override
    public Content getContent() {
        return this;
    }

    /**
     * Reads one piece of content:
     * {"_id", "type": "story"|"gallery"|"sunshine_girl"|"pointer", "headline", "origin_url",
     * "published_on", "modified_on", "authors": [{"name"}], "tags": [{"name"}],
     * "categories": [{"path"}], "featured_media": {"image", "video"},
     * "content_elements": [text, image, gallery or video elements]}.
     * An unknown type fails with IllegalArgumentException.
     */
    public static FromJSONFactory<Story> FROM_JSON_FACTORY = new AbstractFromJSONFactory<Story>() {
        @Override
        public Story createFromJSON(JsonNode json) {
            // A missing "type" throws here.
            String type = DecoratedJsonNode.decorate(json).path("type").asTextOrThrow();
            // Matches are exact and case-sensitive, so "Story" is an unknown type.
            switch (type) {
                case "story":
                    // Every kind reads the same fields. The kind is carried only by the class
                    // chosen.
                    return new Story(parseFields(json));
                case "gallery":
                    return new Gallery(parseFields(json));
                case "sunshine_girl":
                    return new SunshineGirl(parseFields(json));
                case "pointer":
                    return new Pointer(parseFields(json));
                default:
                    throw new IllegalArgumentException("Unknown content type: " + type);
            }
        }
    };
}
