package com.solvalor.barcelona.persistence;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * Builds the models of one API list response, with the metadata the response carries about the
 * whole list.
 */
public interface CollectionFromJSONFactory<ModelType, CollectionMetadata extends Serializable> {
    /**
     * The result is what the DatabaseManager save and append functions take.
     */
    CollectionFactoryResult<ModelType, CollectionMetadata> createCollectionFromJSON(JsonNode json);
}
