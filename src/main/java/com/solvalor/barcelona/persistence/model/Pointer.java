package com.solvalor.barcelona.persistence.model;

/**
 * Content that points to a page on the web site, which its story page links to.
 */
public class Pointer extends Story {

    public static final long serialVersionUID = 1L;

    /**
     * Adds no fields; built from the same parsed Fields as any story.
     */
    Pointer(Fields fields) {
        super(fields);
    }
}
