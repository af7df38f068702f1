/*
 * Wraps one RemoteImage as a body element that is shown natively. Its accessors pass through to
 * the wrapped image, and equality and hashing follow that image's url, caption and credit.
 * getAllMedia returns the element itself, so a single image can go wherever a media list is
 * expected. The factory checks "type" and builds the RemoteImage from "url", "caption" and
 * "credit".
 */
package com.solvalor.barcelona.persistence.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.welvotec.library.hybridwebview.HybridWebView;
import com.welvotec.library.hybridwebview.NativeViewOrHtml;
import com.solvalor.barcelona.persistence.AbstractFromJSONFactory;
import com.solvalor.barcelona.persistence.FromJSONFactory;
import com.solvalor.barcelona.util.DecoratedJsonNode;

import java.net.URI;
import java.util.List;

/**
 * One image. It is its own media list, so a lone image opens the media screens as a gallery of
 * one.
 */
public class ImageContentElement implements MediaContentElement, MediaContentListProvider {

    public static final long serialVersionUID = 1L;

    public static boolean canParse(JsonNode json) {
        return json.path("type").asText("").equals("image");
    }

    private final RemoteImage remoteImage;

    public ImageContentElement(RemoteImage remoteImage) {
        this.remoteImage = remoteImage;
    }

    public URI getUrl() {
        return remoteImage.getUrl();
    }

    public Optional<String> getCaption() {
        return remoteImage.getCaption();
    }

    public Optional<String> getCredit() {
        return remoteImage.getCredit();
    }

    @Override
    public Optional<RemoteImage> getRemoteImage() {
        // Always present for an image, because the wrapped RemoteImage is what this element
        // consists of.
        return Optional.of(remoteImage);
    }

    @Override
    public List<MediaContentElement> getAllMedia() {
        // A new one-item list holding this element is built on every call.
        return ImmutableList.<MediaContentElement>of(this);
    }

    /**
     * Images are rendered natively, so any call here throws.
     */
    @Override
    public NativeViewOrHtml makeInjectable(HybridWebView webView) {
        throw new UnsupportedOperationException("makeInjectable method should never be called on an ImageContentElement");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The check compares getClass rather than using instanceof, so an instance of a subclass
        // never equals a plain ImageContentElement. Two distinct elements with equal RemoteImages
        // are equal.
        if (o == null || getClass() != o.getClass()) return false;
        return remoteImage.equals(((ImageContentElement) o).remoteImage);
    }

    @Override
    public int hashCode() {
        return remoteImage.hashCode();
    }

    @Override
    public String toString() {
        return "ImageContentElement{" + remoteImage + '}';
    }

    /**
     * Builds an element from JSON whose "type" is "image" and whose "url" is a URI; anything else
     * fails with IllegalArgumentException.
     */
    public static FromJSONFactory<ImageContentElement> FROM_JSON_FACTORY = new AbstractFromJSONFactory<ImageContentElement>() {
        @Override
        public ImageContentElement createFromJSON(JsonNode json) {
            Preconditions.checkArgument(ImageContentElement.canParse(json));
            DecoratedJsonNode decoratedJsonNode = DecoratedJsonNode.decorate(json);
            // URI.create throws IllegalArgumentException for text that is not a valid URI (for
            // example one containing a space), so a bad url fails the element. Caption and credit
            // are optional and stay absent when missing.
            URI url = URI.create(decoratedJsonNode.path("url").asTextOrThrow());
            return new ImageContentElement(new RemoteImage(url,
                    decoratedJsonNode.path("caption").optText(),
                    decoratedJsonNode.path("credit").optText()));
        }
    };
}
