package com.solvalor.barcelona.persistence.model;

import com.google.common.base.Optional;

/**
 * An image or a video: a body element that the media screens show.
 */
public interface MediaContentElement extends ContentElement {
    /**
     * The picture shown for the element: the image itself, or a video's thumbnail.
     */
    Optional<RemoteImage> getRemoteImage();
}
