package com.solvalor.barcelona.persistence.model;

/**
 * A gallery of images and videos, in its body's media.
 */
public class Gallery extends Story {

    public static final long serialVersionUID = 1L;

    /**
     * Adds no fields; built from the same parsed Fields as any story.
     */
    Gallery(Fields fields) {
        super(fields);
    }
}
