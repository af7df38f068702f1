/*
 * Holds one story tag as a serializable name. FROM_JSON_FACTORY builds a tag from a JSON object by
 * reading its "name" field through DecoratedJsonNode with asTextOrThrow.
 */
package com.solvalor.barcelona.persistence.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.solvalor.barcelona.persistence.AbstractFromJSONFactory;
import com.solvalor.barcelona.util.DecoratedJsonNode;

import java.io.Serializable;

public class StoryTag implements Serializable {

    public static final long serialVersionUID = 1L;

    private final String name;

    public StoryTag(String name) {
        this.name = name;
    }

    /**
     * Also the term a tag search is made with.
     */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "StoryTag{" + name + '}';
    }

    /**
     * Only the "name" field is read, so an object such as {"name": "...", "id": 7} gives a tag
     * with that name and drops the rest.
     */
    public static final AbstractFromJSONFactory<StoryTag> FROM_JSON_FACTORY = new AbstractFromJSONFactory<StoryTag>() {
        @Override
        public StoryTag createFromJSON(JsonNode json) {
            return new StoryTag(DecoratedJsonNode.decorate(json).path("name").asTextOrThrow());
        }
    };
}
