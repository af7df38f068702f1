package com.solvalor.barcelona.requests

import com.fasterxml.jackson.databind.JsonNode
import com.solvalor.barcelona.persistence.CollectionFactoryResult
import com.solvalor.barcelona.persistence.CollectionFromJSONFactory
import com.solvalor.barcelona.persistence.FromJSONFactory

import java.io.Serializable

import kotlinx.coroutines.run

suspend fun <ModelType> FromJSONFactory<ModelType>.parseSingleItem(jsonRoot: JsonNode)
: ModelType {
    // Parsing runs on APIManager.parseDispatcher so JSON work stays off the caller's thread; the
    // result is returned once it finishes.
    return run(APIManager.parseDispatcher) {
        return@run createFromJSON(jsonRoot)
    }
}

suspend fun <ModelType, CollectionFactoryMetadata : Serializable> CollectionFromJSONFactory<ModelType, CollectionFactoryMetadata>.parseCollection(jsonRoot: JsonNode)
: CollectionFactoryResult<ModelType, CollectionFactoryMetadata> {
    // Same dispatcher switch as parseSingleItem, for factories that produce a collection plus
    // metadata.
    return run(APIManager.parseDispatcher) {
        return@run createCollectionFromJSON(jsonRoot)
    }
}
