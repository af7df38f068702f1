package com.solvalor.barcelona.util;

import java.net.URI;

/**
 * What a {@link BarcelonaImageView} shows: the image, whether it is fetched resized to the view
 * through the image service, whether it fades in, and how it is cropped (from the top when
 * cropNorth is set, so faces stay in view).
 */
public class BarcelonaImageViewParameters {

    public enum Crop {
        CENTER_CROP
    }

    private final URI url;
    private final boolean resizable;
    private final boolean animated;
    private final Crop crop;
    private final boolean cropNorth;

    /**
     * cropNorth only matters when crop is CENTER_CROP.
     */
    public BarcelonaImageViewParameters(URI url, boolean resizable, boolean animated, Crop crop, boolean cropNorth) {
        this.url = url;
        this.resizable = resizable;
        this.animated = animated;
        this.crop = crop;
        this.cropNorth = cropNorth;
    }

    public URI getUrl() {
        return url;
    }

    public boolean isResizable() {
        return resizable;
    }

    public boolean isAnimated() {
        return animated;
    }

    public Crop getCrop() {
        return crop;
    }

    public boolean isCropNorth() {
        return cropNorth;
    }
}
