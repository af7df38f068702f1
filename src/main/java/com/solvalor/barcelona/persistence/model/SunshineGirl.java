package com.solvalor.barcelona.persistence.model;

/**
 * A Sunshine Girl photo feature.
 */
public class SunshineGirl extends Story {

    public static final long serialVersionUID = 1L;

    /**
     * Made by Story.FROM_JSON_FACTORY for the type "sunshine_girl". It adds no fields.
     */
    SunshineGirl(Fields fields) {
        super(fields);
    }
}
