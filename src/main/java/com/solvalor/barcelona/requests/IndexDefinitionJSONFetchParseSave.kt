/*
 * Turns a list's index-definition endpoint into a stored definition plus the list URI to load
 * next. fetch downloads the JSON, parse reads the first array element into an IndexDefinition, and
 * save persists it and builds the list URI from what persistence returns. APIManager calls the
 * three steps in that order.
 */
package com.solvalor.barcelona.requests

import com.fasterxml.jackson.databind.JsonNode
import com.welvotec.library.logging.Log
import com.solvalor.barcelona.persistence.DatabaseManager

import kotlinx.coroutines.guava.await

import net.openid.appauth.Preconditions

object IndexDefinitionJSONFetchParseSave {

    suspend fun fetch(uri: java.net.URI): JsonNode {
        return JSONFetch.fetchJSON(uri)
    }

    fun parse(input: JsonNode): IndexDefinition {
        val jsonRoot = input.path(0)

        // For a non-array or empty input, path(0) gives a missing node, which fails the check
        // before get(0) runs because of short-circuiting. An empty or absent type or _id also
        // fails it.
        Preconditions.checkArgument(!jsonRoot.isNull
                && !jsonRoot.isMissingNode
                && input.get(0).path("type").asText("") != ""
                && input.get(0).path("_id").asText("") != "")


        val listDefinitionType = jsonRoot.path("type").asText()

        // An unknown type is logged as an exception but not thrown, and the definition falls back
        // to DYNAMIC.
        val indexType: IndexDefinition.IndexType = when (listDefinitionType) {
            "dynamic" -> IndexDefinition.IndexType.DYNAMIC
            "curated" -> IndexDefinition.IndexType.CURATED
            else -> {
                val errorMessage = String.format("Expected either 'dynamic' or 'curated' type value for a list definition, found: %s", listDefinitionType)
                Log.exception(IllegalArgumentException(errorMessage), errorMessage)
                IndexDefinition.IndexType.DYNAMIC
            }
        }

        val indexIdentifier = jsonRoot.path("_id").asText()

        return IndexDefinition(indexType, indexIdentifier)
    }

    suspend fun save(indexDefinition: IndexDefinition): java.net.URI {

        // The value the persist function completes with becomes the list id for getListsURI, which
        // also requires a cached app config.
        return DatabaseManager.sharedInstance().createAsyncFunctionForPersistIndexType().apply(indexDefinition).await().let {
            APIManager.getListsURI(it)
        }
    }
}
