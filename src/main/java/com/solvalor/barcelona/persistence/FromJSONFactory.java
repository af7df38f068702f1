package com.solvalor.barcelona.persistence;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Builds one model from its API JSON. Malformed JSON throws (IllegalArgumentException for a
 * missing or unusable field).
 */
public interface FromJSONFactory<ModelType> {
    /**
     * AbstractFromJSONFactory builds lists by calling this once per array element.
     */
    ModelType createFromJSON(JsonNode json);
}
