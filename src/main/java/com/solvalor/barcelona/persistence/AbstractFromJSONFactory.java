package com.solvalor.barcelona.persistence;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableList;

/**
 * Base of the model factories: adds building a list from a JSON array of the same model.
 */
public abstract class AbstractFromJSONFactory<ModelType> implements FromJSONFactory<ModelType> {

    /**
     * A missing or null node gives an empty list; any other non-array node is rejected.
     */
    public ImmutableList<ModelType> createListFromJSON(JsonNode jsonArray) {
        // path() on an absent field gives a missing node, so a left-out field and an explicit null
        // both read as no models.
        if (jsonArray.isMissingNode() || jsonArray.isNull()) {
            return ImmutableList.of();
        }
        if (!jsonArray.isArray()) {
            throw new IllegalArgumentException("Expected a JSON array, found: " + jsonArray);
        }
        ImmutableList.Builder<ModelType> models = ImmutableList.builder();
        // One element that fails to parse throws and fails the whole list; no partial list is
        // returned.
        for (JsonNode element : jsonArray) {
            models.add(createFromJSON(element));
        }
        return models.build();
    }
}
