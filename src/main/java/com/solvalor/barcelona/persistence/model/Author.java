/*
 * Holds the name of one author of a piece of content. The factory reads it from JSON shaped like
 * {"name": "..."}, and it is serializable so it can be stored with the content that lists it.
 */
package com.solvalor.barcelona.persistence.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.solvalor.barcelona.persistence.AbstractFromJSONFactory;
import com.solvalor.barcelona.util.DecoratedJsonNode;

import java.io.Serializable;

public class Author implements Serializable {

    public static final long serialVersionUID = 1L;

    private final String name;

    public Author(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Author{" + name + '}';
    }

    public static final AbstractFromJSONFactory<Author> FROM_JSON_FACTORY = new AbstractFromJSONFactory<Author>() {
        @Override
        public Author createFromJSON(JsonNode json) {
            // The name is read with asTextOrThrow, the way Content reads its required fields, so
            // an author without a text "name" makes the factory fail rather than giving a nameless
            // author.
            return new Author(DecoratedJsonNode.decorate(json).path("name").asTextOrThrow());
        }
    };
}
