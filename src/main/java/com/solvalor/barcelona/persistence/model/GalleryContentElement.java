/*
 * Represents a gallery block in a story body as an ordered list of image and video elements.
 * canParse decides from "type" whether a JSON node is a gallery. The factory then reads each entry
 * of "elements" through createMediaFromJSON, the same method Content.parseFields uses for lone
 * media elements. Content.getAllMedia expands a gallery into its media rather than adding the
 * gallery itself.
 */
package com.solvalor.barcelona.persistence.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.welvotec.library.hybridwebview.HybridWebView;
import com.welvotec.library.hybridwebview.NativeViewOrHtml;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.persistence.AbstractFromJSONFactory;
import com.solvalor.barcelona.persistence.FromJSONFactory;

import java.util.List;

/**
 * A gallery inside a story's body: its images and videos, in order.
 */
public class GalleryContentElement implements ContentElement, MediaContentListProvider {

    public static final long serialVersionUID = 1L;

    public static boolean canParse(JsonNode json) {
        // asText("") gives the empty default for a missing node, so a node without "type" is
        // simply not a gallery and no null is compared.
        return json.path("type").asText("").equals("gallery");
    }

    private final ImmutableList<MediaContentElement> media;

    public GalleryContentElement(ImmutableList<MediaContentElement> media) {
        this.media = media;
    }

    @Override
    public List<MediaContentElement> getAllMedia() {
        return media;
    }

    /**
     * Galleries are rendered natively, so any call here throws.
     */
    @Override
    public NativeViewOrHtml makeInjectable(HybridWebView webView) {
        throw new UnsupportedOperationException("makeInjectable method should never be called on a GalleryContentElement");
    }

    @Override
    public String toString() {
        return "GalleryContentElement{" + media + '}';
    }

    /**
     * Reads an image or video element; anything else fails with IllegalArgumentException.
     */
    static MediaContentElement createMediaFromJSON(JsonNode json) {
        // An image is tried first, then a video. A node that neither accepts reaches the exception
        // below, and callers catch it to skip that node.
        if (ImageContentElement.canParse(json)) {
            return ImageContentElement.FROM_JSON_FACTORY.createFromJSON(json);
        }
        if (VideoContentElement.canParse(json)) {
            return VideoContentElement.FROM_JSON_FACTORY.createFromJSON(json);
        }
        throw new IllegalArgumentException("Not a media element: " + json);
    }

    /**
     * A media element that cannot be read is left out, so one bad image does not lose the
     * gallery.
     */
    public static FromJSONFactory<GalleryContentElement> FROM_JSON_FACTORY = new AbstractFromJSONFactory<GalleryContentElement>() {
        @Override
        public GalleryContentElement createFromJSON(JsonNode json) {
            // Calling the factory on a node that is not a gallery fails with
            // IllegalArgumentException before any element is read. A missing "elements" iterates
            // as empty and gives a gallery with no media. Example: three elements, one with a bad
            // url, give a gallery of two.
            Preconditions.checkArgument(GalleryContentElement.canParse(json));
            ImmutableList.Builder<MediaContentElement> media = ImmutableList.builder();
            for (JsonNode element : json.path("elements")) {
                try {
                    media.add(createMediaFromJSON(element));
                } catch (RuntimeException e) {
                    Log.exception(e, "Skipping a gallery element that could not be parsed: %s", element);
                }
            }
            return new GalleryContentElement(media.build());
        }
    };
}
