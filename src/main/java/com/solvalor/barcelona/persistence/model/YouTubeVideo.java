/*
 * Pairs a video's id in its origin system with the id of its YouTube copy. getKey returns the
 * origin id, so a KeyedModel lookup by origin id finds the YouTube id. FROM_JSON_FACTORY reads
 * both ids from one JSON object.
 */
package com.solvalor.barcelona.persistence.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.solvalor.barcelona.persistence.AbstractFromJSONFactory;
import com.solvalor.barcelona.persistence.FromJSONFactory;
import com.solvalor.barcelona.util.DecoratedJsonNode;

/**
 * The YouTube copy of a video from another CMS, keyed by the video's id in that CMS.
 */
public class YouTubeVideo implements KeyedModel {

    public static final long serialVersionUID = 1L;

    private final String originId;
    private final String youTubeVideoID;

    public YouTubeVideo(String originId, String youTubeVideoID) {
        this.originId = originId;
        this.youTubeVideoID = youTubeVideoID;
    }

    @Override
    public String getKey() {
        return originId;
    }

    public String getYouTubeVideoID() {
        return youTubeVideoID;
    }

    @Override
    public String toString() {
        return "YouTubeVideo{" + originId + " -> " + youTubeVideoID + '}';
    }

    /**
     * Reads {"origin_id": "...", "youtube_id": "..."}; both are required.
     */
    public static FromJSONFactory<YouTubeVideo> FROM_JSON_FACTORY = new AbstractFromJSONFactory<YouTubeVideo>() {
        @Override
        public YouTubeVideo createFromJSON(JsonNode json) {
            // Decorated once and reused for both fields.
            DecoratedJsonNode decoratedJsonNode = DecoratedJsonNode.decorate(json);
            // Arguments follow the constructor's order, origin id first and YouTube id second;
            // swapping them would key the model by the YouTube id.
            return new YouTubeVideo(decoratedJsonNode.path("origin_id").asTextOrThrow(), decoratedJsonNode.path("youtube_id").asTextOrThrow());
        }
    };
}
