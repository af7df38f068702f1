/*
 * Fetches JSON over HTTP and parses it into a Jackson tree. fetchSynchronously sends the API key
 * header and throws IOException on a non-success status before parsing. fetchJSON runs that on
 * APIManager.fetchDispatcher and keeps only the root node, and asyncFunction wraps fetchJSON as a
 * Guava AsyncFunction.
 */
package com.solvalor.barcelona.requests

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.ObjectReader
import com.google.common.base.Optional
import com.google.common.util.concurrent.AsyncFunction
import com.solvalor.barcelona.util.asyncFunctionForCoroutine
import java.io.Closeable
import java.io.IOException
import java.net.URI
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object JSONFetch {

    val objectMapper = ObjectMapper()
    val reader: ObjectReader = objectMapper.reader()
    /**
     * A null input fails inside the coroutine at !!, so it fails the returned future instead of
     * throwing from apply.
     */
    val asyncFunction: AsyncFunction<URI, JsonNode> = asyncFunctionForCoroutine { uri -> fetchJSON(uri!!) }

    suspend fun fetchJSON(uri: URI): JsonNode = withContext(APIManager.fetchDispatcher) {
        fetchSynchronously(uri).use {
            it.rootNode
        }
    }

    fun fetchSynchronously(uri: URI): FetchedJSON {
        val request = Request.Builder()
                .url(HttpUrl.get(uri)!!)
                .addHeader("x-api-key", APIManager.apiHost.apiKey)
                .build()

        val client = OkHttpClient()

        val response = client.newCall(request).execute()

        if (!response.isSuccessful)
            // The response is closed before the exception is thrown.
            throw response.use { IOException("HTTP ${it.code()} fetching $uri") }

        return response.use {
            response.body()!!.use {
                // With no content type, Jackson detects the encoding from the raw bytes; otherwise
                // the declared charset decodes the body.
                val rootNode =
                    if (it.contentType() == null) reader.readTree(it.byteStream())
                    else reader.readTree(it.charStream())

                FetchedJSON(response, rootNode)
            }
        }
    }

    class FetchedJSON(response: Response, val rootNode: JsonNode) : Closeable {
        private var optionalResponse: Optional<Response>? = Optional.of(response)
        val response: Response get() = optionalResponse!!.get()

        override fun close() {
            // After close, reading response throws from Optional.get.
            optionalResponse = Optional.absent()
        }
    }
}
