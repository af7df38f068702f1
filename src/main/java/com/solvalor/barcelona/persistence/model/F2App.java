/*
 * Describes an app that a section embeds: an identifier plus a map of the parameters it is started
 * with. Both are read from JSON by the factory and held in immutable form, so the object can be
 * serialized along with its section.
 */
package com.solvalor.barcelona.persistence.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;
import com.solvalor.barcelona.persistence.AbstractFromJSONFactory;
import com.solvalor.barcelona.util.DecoratedJsonNode;

import java.io.Serializable;
import java.util.Map;

/**
 * A market-data app a section shows, named by its identifier, with the parameters it is started
 * with.
 */
public class F2App implements Serializable {

    public static final long serialVersionUID = 1L;

    private final String identifier;
    private final ImmutableMap<String, Object> parameters;

    public F2App(String identifier, ImmutableMap<String, Object> parameters) {
        this.identifier = identifier;
        this.parameters = parameters;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return "F2App{" + identifier + ", " + parameters + '}';
    }

    /**
     * Reads {"identifier": "...", "parameters": {...}}.
     */
    public static final AbstractFromJSONFactory<F2App> FROM_JSON_FACTORY = new AbstractFromJSONFactory<F2App>() {
        @Override
        public F2App createFromJSON(JsonNode json) {
            // The identifier is required. AppConfig.valuesFromJSON turns the "parameters" node
            // into the map, so the types of its values follow that method.
            return new F2App(DecoratedJsonNode.decorate(json).path("identifier").asTextOrThrow(), AppConfig.valuesFromJSON(json.path("parameters")));
        }
    };
}
