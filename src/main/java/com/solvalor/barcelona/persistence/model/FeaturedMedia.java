/*
 * Pairs the optional lead image and the optional lead video of a story, each parsed by the factory
 * of its element type. Content.getAllMedia puts these two ahead of the body's media.
 */
package com.solvalor.barcelona.persistence.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Optional;
import com.solvalor.barcelona.persistence.AbstractFromJSONFactory;
import com.solvalor.barcelona.persistence.FromJSONFactory;

import java.io.Serializable;

/**
 * The image and/or video a story leads with.
 */
public class FeaturedMedia implements Serializable {

    public static final long serialVersionUID = 1L;

    private final Optional<ImageContentElement> image;
    private final Optional<VideoContentElement> video;

    public FeaturedMedia(Optional<ImageContentElement> image, Optional<VideoContentElement> video) {
        this.image = image;
        this.video = video;
    }

    public Optional<ImageContentElement> getImage() {
        return image;
    }

    public Optional<VideoContentElement> getVideo() {
        return video;
    }

    @Override
    public String toString() {
        return "FeaturedMedia{image=" + image + ", video=" + video + '}';
    }

    /**
     * Reads {"image": {image element}, "video": {video element}}, either of them optional.
     */
    public static FromJSONFactory<FeaturedMedia> FROM_JSON_FACTORY = new AbstractFromJSONFactory<FeaturedMedia>() {
        @Override
        public FeaturedMedia createFromJSON(JsonNode json) {
            // Only object nodes are parsed, so a missing, null or other node gives absent. A
            // present object that its factory rejects, such as an image without a "url", makes
            // this whole factory throw instead of dropping only that half.
            JsonNode image = json.path("image");
            JsonNode video = json.path("video");
            return new FeaturedMedia(
                    image.isObject() ? Optional.of(ImageContentElement.FROM_JSON_FACTORY.createFromJSON(image)) : Optional.<ImageContentElement>absent(),
                    video.isObject() ? Optional.of(VideoContentElement.FROM_JSON_FACTORY.createFromJSON(video)) : Optional.<VideoContentElement>absent());
        }
    };
}
