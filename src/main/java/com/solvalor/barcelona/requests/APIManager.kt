/*
 * Builds request URIs for the content API and runs fetch, parse and save pipelines that turn JSON
 * responses into stored models. Each public fetch returns a Guava future backed by a coroutine: it
 * first makes sure an app config is available (fetching it when forced, expired or unreadable),
 * downloads the JSON, parses it on parseDispatcher, writes the result through DatabaseManager and
 * completes with the parsed models. Section and search lists take a story index: the first page
 * replaces the stored collection and later pages append to it. List URIs come from the cached app
 * config, while the API host is shared state that setHost can change at runtime.
 */
package com.solvalor.barcelona.requests

import android.os.SystemClock
import android.preference.PreferenceManager
import com.fasterxml.jackson.databind.JsonNode
import com.google.common.base.Function
import com.google.common.base.Joiner
import com.google.common.base.Optional
import com.google.common.base.Preconditions
import com.google.common.base.Strings
import com.google.common.collect.FluentIterable
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.ListenableFuture
import com.welvotec.keyvaluestore.ReadOnlyTransaction
import com.welvotec.keyvaluestore.ReadWriteTransaction
import com.welvotec.library.logging.Log
import com.solvalor.barcelona.BarcelonaApplication
import com.solvalor.barcelona.R
import com.solvalor.barcelona.feed.SearchType
import com.solvalor.barcelona.feed.SearchType.CATEGORY
import com.solvalor.barcelona.feed.SearchType.CATEGORY_SLUG
import com.solvalor.barcelona.feed.SearchType.TAG
import com.solvalor.barcelona.feed.SearchType.TAG_SLUG
import com.solvalor.barcelona.persistence.CollectionFactoryResult
import com.solvalor.barcelona.persistence.CollectionFromJSONFactory
import com.solvalor.barcelona.persistence.DatabaseManager
import com.solvalor.barcelona.persistence.FromJSONFactory
import com.solvalor.barcelona.persistence.ParsedCollectionMetadata
import com.solvalor.barcelona.persistence.model.AppConfig
import com.solvalor.barcelona.persistence.model.AppConfigAndSections
import com.solvalor.barcelona.persistence.model.Content
import com.solvalor.barcelona.persistence.model.KeyedModel
import com.solvalor.barcelona.persistence.model.Story
import com.solvalor.barcelona.persistence.model.YouTubeVideo
import com.solvalor.barcelona.propertyManager.IntegerRef
import com.solvalor.barcelona.propertyManager.StringRef
import com.solvalor.barcelona.util.BarcelonaResizableImageLoader
import com.solvalor.barcelona.util.DecoratedJsonNode
import com.solvalor.barcelona.util.applySuspend
import java.io.Serializable
import java.net.URI
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.guava.asListenableFuture
import kotlinx.coroutines.guava.await
import okhttp3.HttpUrl

/**
 * Parses one model on parseDispatcher so JSON mapping stays off the calling thread; any exception
 * from createFromJSON reaches the awaiting coroutine.
 */
suspend fun <ModelType> FromJSONFactory<ModelType>.parseSingleItem(jsonRoot: JsonNode)
: ModelType {
    return withContext(APIManager.parseDispatcher) {
        return@withContext createFromJSON(jsonRoot)
    }
}

/**
 * Collection counterpart of parseSingleItem, also on parseDispatcher; the result holds the parsed
 * models in content together with the factory's metadata, and the whole result is what the save
 * functions receive.
 */
suspend fun <ModelType, CollectionFactoryMetadata : Serializable> CollectionFromJSONFactory<ModelType, CollectionFactoryMetadata>.parseCollection(jsonRoot: JsonNode)
: CollectionFactoryResult<ModelType, CollectionFactoryMetadata> {
    return withContext(APIManager.parseDispatcher) {
        return@withContext createCollectionFromJSON(jsonRoot)
    }
}

object APIManager {
    /**
     * Only these four search types have an entry, so createURIForSearchContentList throws on its
     * !! for any other type.
     */
    private val searchTypeToAPIArgument = ImmutableMap.of(CATEGORY, "cats", CATEGORY_SLUG, "cats_slug", TAG, "tags", TAG_SLUG, "tags_slug")
    /**
     * Public copy of the same type-to-string pairs as searchTypeToAPIArgument; changing one map
     * without the other makes them differ.
     */
    val searchTypeToDatabaseCollectionKeyComponent: Map<SearchType, String> = ImmutableMap.of(CATEGORY, "cats", CATEGORY_SLUG, "cats_slug", TAG, "tags", TAG_SLUG, "tags_slug")

    /**
     * Read once when the object is initialised. The property is in seconds, so 300 becomes 300000
     * ms; later changes to the property are not seen.
     */
    private val API_CONFIG_EXPIRY_MILLIS = (IntegerRef.APP_CONFIG_EXPIRY.get() * 1000).toLong() // millis

    /**
     * Chosen from shared preferences at object initialisation. Because apiBaseURI reads it on
     * every access, each URI built after setHost uses the new host.
     */
    var apiHost: Host = getHostFromPreferences()
        private set

    val apiBaseURI: URI
        get() {
            return apiHost.baseURI
        }

    /**
     * Elapsed-realtime stamp of the last successful config fetch. It starts at 0, so before the
     * first fetch the config's age is the full uptime since boot. It is atomic because fetches run
     * on several threads.
     */
    private var lastAppConfigFetchTimeMillis: AtomicLong = AtomicLong(0)

    val fetchDispatcher: ExecutorCoroutineDispatcher = newFixedThreadPoolContext(4, "fetch")
    /**
     * Four-thread pool used by the parse helpers and by the token parsing below, so JSON work runs
     * off the main thread.
     */
    val parseDispatcher: ExecutorCoroutineDispatcher = newFixedThreadPoolContext(4, "parse")

    // Wraps the term in double quotes, escaping backslashes and double quotes.
    val quoteAndEscapeQueryArgument: Function<String, String> = Function<String, String> {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. For example, a"b\c becomes "a\"b\\c".
        String.format("\"%s\"",
                it!!.replace("\\", "\\\\").replace("\"", "\\\""))
    }

    val appConfigURI: URI
        get() {
            // Built fresh on each access from the current host as base/configs/<config
            // property>/android/phone/3.0. The !! throws if the base URI is not a valid HTTP URL.
            return HttpUrl.get(apiBaseURI)!!.newBuilder()
                    .addPathSegment("configs")
                    .addPathSegment(StringRef.API_CONFIG_PROPERTY_NAME.get())
                    .addPathSegment("android")
                    .addPathSegment("phone")
                    .addPathSegment("3.0")
                    .build()
                    .uri()
        }

    fun getHostFromPreferences(): Host {
        val application = BarcelonaApplication.getApplication()

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
        val resources = application.resources

        // The preference stores a host key and falls back to the default key from resources. The
        // !! below throws if the stored key has no entry in Host.hostsByPreferenceKey.
        val currentHost = sharedPreferences.getString(resources.getString(R.string.barcelona_tweak_server_environment_key), resources.getString(R.string.barcelona_tweak_server_default))
        return Host.hostsByPreferenceKey.get(currentHost)!!
    }

    fun getListsURI(list_id: String): URI {
        // Requires an app config to be cached already, or the !! throws. The list service URI
        // comes from the config's "list" entry, and the id is added as one path segment.
        val appConfig = AppConfig.readCachedAppConfig()!!

        val listServiceURI = appConfig.getURI("list")

        val httpUrl = HttpUrl.get(listServiceURI)

        return httpUrl!!.newBuilder()
                .addPathSegment(list_id)
                .build()
                .uri()
    }

    /**
     * Same as the one-argument form plus a from parameter for paging. For list id abc and index
     * 20, the result is <list service>/abc?from=20.
     */
    fun getListsURI(list_id: String, storyIndex: Int): URI {

        val appConfig = AppConfig.readCachedAppConfig()!!

        val listServiceURI = appConfig.getURI("list")

        val httpUrl = HttpUrl.get(listServiceURI)

        val storyIndexString = Integer.toString(storyIndex)
        return httpUrl!!.newBuilder()
                .addPathSegment(list_id)
                .addQueryParameter("from", storyIndexString)
                .build()
                .uri()
    }

    fun getIndexDefinitionURI(list_id: String): URI {
        val appConfig = AppConfig.readCachedAppConfig()!!

        val listServiceURI = appConfig.getURI("list")

        val httpUrl = HttpUrl.get(listServiceURI)

        // The expanded=false form of the list URI is the one given to the index-definition fetch
        // and parser.
        return httpUrl!!.newBuilder()
                .addPathSegment(list_id)
                .addQueryParameter("expanded", "false")
                .build()
                .uri()
    }

    fun createURIForSearchContentList(searchTerms: Array<String>, searchType: SearchType, storyIndex: Int): URI {
        // Terms ["goal", a"b] with TAG and index 0 give tags=[["goal","a\"b"]] and from=0, both
        // percent-encoded by HttpUrl. addPathSegments("content/") leaves a trailing slash on the
        // path.
        val queryArgument = convertSearchTermsToQueryStringArgument(FluentIterable.from(searchTerms))

        return HttpUrl.get(apiBaseURI)!!.newBuilder()
                .addPathSegments("content/")
                .addQueryParameter(searchTypeToAPIArgument[searchType]!!, "[[$queryArgument]]")
                .addQueryParameter("from", java.lang.Integer.toString(storyIndex))
                .build()
                .uri()
    }

    /**
     * Applies only to URIs built after the call; futures already running keep the URI they were
     * given.
     */
    fun setHost(host: Host) {
        this.apiHost = host
    }

    /**
     * fetchIndexForSectionByListId(listId, storyIndex) -> ListenableFuture<Collection<Content>>
     *  - Retrieves the lists for a given section and stores the keyed models into the database.
     *  - Returns modified keyed models stored in database.
     *
     * @param listId
     * @param storyIndex
     * @return the Listenable Future
     */
    fun fetchIndexForSectionByListId(listId: String, storyIndex: Int): ListenableFuture<Collection<Content>> {
        val returnValue: ListenableFuture<Collection<Content>>
        // The config is fetched only when missing.
        val forceAppConfigFetch = false
        // An index of 0 or below starts the list over: the definition is fetched and saved, and
        // the stories come from the URI that the save returns, replacing the stored collection.
        // Higher indexes append one page.
        if (storyIndex <= 0) {
            // Both URI builders read the cached app config now, before the returned future runs
            // its own config check.
            val indexDefinitionURI = getIndexDefinitionURI(listId)
            returnValue = fetchCheckIndexDefinitionAndSaveCollectionFromJSONEndpoint(forceAppConfigFetch,
                    indexDefinitionURI,
                    DatabaseManager.sharedInstance().getFormattedSectionListId(listId),
                    Content.FROM_JSON_FACTORY)
        } else {
            val uri = getListsURI(listId, storyIndex)
            returnValue = fetchAndAppendCollectionFromJSONEndpoint(forceAppConfigFetch,
                    uri,
                    DatabaseManager.sharedInstance().getFormattedSectionListId(listId),
                    Content.FROM_JSON_FACTORY)
        }

        return returnValue
    }

    fun fetchIndexForMainSection(storyIndex: Int) : ListenableFuture<Collection<Content>> {
        // Runs on the main dispatcher, and each step waits for the one before it, so a failure
        // anywhere fails the returned future and the save is skipped.
        return GlobalScope.async(Dispatchers.Main) {
            APIManager.fetchAppConfigIfNecessaryOrForced(false)

            val section = AppConfig.getMainSectionAsync().get().get()

            val listId = section.listId.get()

            // At index 0 the definition is fetched and saved, but its returned URI is discarded;
            // the stories still come from getListsURI(listId, 0).
            if (storyIndex == 0) {
                APIManager.fetchAndSaveIndexDefinition(APIManager.getIndexDefinitionURI(listId))
            }
            val uri = APIManager.getListsURI(listId, storyIndex)

            val json = JSONFetch.fetchJSON(uri)

            val collection = Content.FROM_JSON_FACTORY.parseCollection(json)

            // Index 20 appends to the section collection. Index 0, and any negative index,
            // replaces it, although negative indexes also skip the definition fetch above.
            val saveFunction = if ((storyIndex > 0)) {
                DatabaseManager.sharedInstance().createAsyncFunctionForAppendToKeyedModelCollection<Content>(DatabaseManager.sharedInstance().getFormattedSectionListId(listId))
            }
            else {
                DatabaseManager.sharedInstance().createAsyncFunctionForSaveKeyedModelCollection<Content>(DatabaseManager.sharedInstance().getFormattedSectionListId(listId))
            }

            saveFunction.apply(collection).get()
            collection.content
        }.asListenableFuture()
    }

    /*
     * fetchIndexForSearchTerm(searchTerm, searchType, storyIndex) -> ListenableFuture<Collection<Content>>
     *
     * - Fetches the lists for the given search terms/search type and stores the keyed
     *   models into the database.
     * - Returns modified keyed models stored in database
     *
     */
    fun fetchIndexForSearchTerm(searchTerm: String, searchType: SearchType, storyIndex: Int): ListenableFuture<Collection<Content>> {
        // The single term goes through the same quoting as multi-term searches. The database id is
        // built from the same term and type, so every page of one search shares a collection.
        val uri = createURIForSearchContentList(arrayOf(searchTerm), searchType, storyIndex)
        val formattedSearchCollectionId = DatabaseManager.getFormattedSearchCollectionId(ImmutableList.of(searchTerm), searchType)

        val returnValue: ListenableFuture<Collection<Content>>
        val forceAppConfigFetch = false
        // Only an index of exactly 0 replaces the stored results; any other index, including a
        // negative one, appends.
        if (storyIndex == 0) {
            returnValue = fetchAndSaveCollectionFromJSONEndpoint(forceAppConfigFetch,
                    uri,
                    formattedSearchCollectionId,
                    Content.FROM_JSON_FACTORY)
        } else {
            returnValue = fetchAndAppendCollectionFromJSONEndpoint(forceAppConfigFetch,
                    uri,
                    formattedSearchCollectionId,
                    Content.FROM_JSON_FACTORY)
        }

        return returnValue
    }

    /*
     * fetchAppConfiguration() -> ListenableFuture<AppConfigAndSections>
     *
     * - Calls the config endpoint, parses the JSON into AppConfig Models and saves them.
     */
    fun fetchAppConfiguration(): ListenableFuture<AppConfigAndSections> {
        // No dispatcher is given, so this runs on Dispatchers.Default. The image base is set and
        // the time stamped before the save, so a failed save leaves both updated while the future
        // fails; a failed fetch or parse changes neither.
        return GlobalScope.async<AppConfigAndSections> {
            val json = JSONFetch.fetchJSON(appConfigURI)
            val appConfigAndSections = AppConfig.FROM_JSON_FACTORY.parseSingleItem(json)
            val imageServiceBaseURI = appConfigAndSections.getAppConfig().getURI("images")

            // setup image loading
            BarcelonaResizableImageLoader.sharedConfiguration.setImageServiceBaseURI(imageServiceBaseURI)

            // Stamping here restarts the expiry window that appConfigExpired checks.
            resetLastAppConfigFetchTimeMillis()

            // save the app config data.
            val saveFunction = DatabaseManager.createAsyncFunctionForReadWriteTransaction(
                    DatabaseManager.sharedInstance().writeConnection,
                    AppConfig.SAVE_APP_CONFIG_AND_SECTIONS_TRANSACTION)
            saveFunction.applySuspend(appConfigAndSections)
            appConfigAndSections
        }.asListenableFuture()
    }

    fun fetchStory(storyId: String): ListenableFuture<Story> {
        // A story id of 123 gives base/content/123, and the story is saved to the "single_stories"
        // collection with no key prefix.
        val uri = HttpUrl.get(apiBaseURI)!!
                .newBuilder()
                .addPathSegment("content")
                .addPathSegment(storyId)
                .build()
                .uri()

        return fetchAndSaveSingleItemFromJSONEndpoint(false, uri, "single_stories", Story.FROM_JSON_FACTORY, Optional.absent<String>())
    }

    fun fetchURLStory(storyUrl: String): ListenableFuture<Story> {
        // addPathSegment percent-encodes the whole URL as one segment, so its slashes become %2F
        // rather than extra path levels.
        val uri = HttpUrl.get(apiBaseURI)!!
                .newBuilder()
                .addPathSegment("content")
                .addPathSegment("url")
                .addPathSegment(storyUrl)
                .build()
                .uri()

        // Deep-link stories go to their own collection, and the "deeplink-" prefix is passed to
        // the save function, so they are stored apart from stories fetched by id.
        return fetchAndSaveSingleItemFromJSONEndpoint(false, uri, "deeplink_single_stories", Story.FROM_JSON_FACTORY, Optional.of("deeplink-"))
    }

    fun fetchYoutubeVideoID(idToConvert: String): ListenableFuture<String> {
        return GlobalScope.async(Dispatchers.Main) {
            // If we already have in the database, we don't need to fetch.
            val readFunction = DatabaseManager.createAsyncFunctionForReadOnlyTransaction(
                    DatabaseManager.sharedInstance().readConnection,
                    object : DatabaseManager.ReadOnlyTransactionCallWithInput<String> {
                        override fun callInTransaction(transaction: ReadOnlyTransaction, input: Unit?): String {
                            // Any stored value that is not a String reads as the empty string,
                            // which the next step treats as a miss.
                            val storedId = transaction.getObject("video_origin_id_to_youtube_id_collection", idToConvert)
                            return storedId as? String ?: ""
                        }
                    })
            val mappedId = readFunction.apply(Unit).get()
            // A non-empty stored id is returned without network access. An empty stored value also
            // counts as a miss and is fetched again.
            if (mappedId.length > 0) {
                mappedId
            } else {
                val uri = HttpUrl.get(apiBaseURI)!!
                        .newBuilder()
                        .addPathSegment("content")
                        .addPathSegments("videos")
                        .addPathSegment("mapper")
                        .addPathSegment(idToConvert)
                        .build()
                        .uri()

                // The video is also saved under "youtube_ids" as a keyed model, separately from
                // the lookup mapping. Awaited, not blocked on: that fetch needs this main thread.
                val video = fetchAndSaveSingleItemFromJSONEndpoint(false, uri, "youtube_ids",
                        YouTubeVideo.FROM_JSON_FACTORY,
                        Optional.absent<String>()).await()

                // The mapping is written only after the video model has been fetched and saved. If
                // either step fails, no mapping is stored and the next call fetches again.
                val saveFunction: AsyncFunction<Unit?, Unit?> = DatabaseManager.createAsyncFunctionForReadWriteTransaction<Unit?>(
                        DatabaseManager.sharedInstance().writeConnection,
                        object : DatabaseManager.ReadWriteTransactionCallWithInput<Unit?> {
                            override fun callInTransaction(transaction: ReadWriteTransaction, input: Unit?) {
                                transaction.putObject("video_origin_id_to_youtube_id_collection", idToConvert, video.youTubeVideoID)
                            }
                        }
                )

                saveFunction.apply(Unit).get()
                video.youTubeVideoID
            }
        }.asListenableFuture()
    }

    /**
     * Generic single-model pipeline: config check, fetch, parse, then save under the given
     * collection with the optional key prefix. The save finishes before the future completes, so
     * anyone observing completion can read the stored model.
     */
    internal fun <ModelType : KeyedModel> fetchAndSaveSingleItemFromJSONEndpoint(forceAppConfigFetch: Boolean,
                                                                                 uri: URI, collection: String, modelTypeFromJSONFactory: FromJSONFactory<ModelType>,
                                                                                 modelKeyPrefix: Optional<String>): ListenableFuture<ModelType> {
        return GlobalScope.async(Dispatchers.Main) {
            fetchAppConfigIfNecessaryOrForced(forceAppConfigFetch)
            val json = JSONFetch.fetchJSON(uri)
            val model = modelTypeFromJSONFactory.parseSingleItem(json)
            val saveFunction = DatabaseManager.sharedInstance()
                    .createAsyncFunctionForSaveKeyedModel(collection,
                            modelKeyPrefix)

            saveFunction.apply(model).get()
            model
        }.asListenableFuture()
    }

    /**
     * Replaces the stored collection with the parsed page; the search path uses it for the first
     * page.
     */
    private fun <ModelType : KeyedModel> fetchAndSaveCollectionFromJSONEndpoint(forceAppConfigFetch: Boolean,
                                                                                uri: URI, collection: String,
                                                                                modelFromJSONFactory: CollectionFromJSONFactory<ModelType, ParsedCollectionMetadata>): ListenableFuture<Collection<ModelType>> {
        return GlobalScope.async(Dispatchers.Main) {
            fetchAppConfigIfNecessaryOrForced(forceAppConfigFetch)
            val json = JSONFetch.fetchJSON(uri)
            val stories = modelFromJSONFactory.parseCollection(json)
            val saveFunction = DatabaseManager.sharedInstance()
                    .createAsyncFunctionForSaveKeyedModelCollection<ModelType>(collection)

            saveFunction.apply(stories).get()

            stories.content
        }.asListenableFuture()
    }

    /**
     * Unlike the other collection pipelines, this one does not fetch the caller's URI; it fetches
     * the URI produced by saving the index definition.
     */
    private fun <ModelType : KeyedModel> fetchCheckIndexDefinitionAndSaveCollectionFromJSONEndpoint(forceAppConfigFetch: Boolean, indexDefinitionURI: URI,
                                                                                                    collection: String,
                                                                                                    modelFromJSONFactory: CollectionFromJSONFactory<ModelType, ParsedCollectionMetadata>): ListenableFuture<Collection<ModelType>> {
        return GlobalScope.async(Dispatchers.Main) {
            fetchAppConfigIfNecessaryOrForced(forceAppConfigFetch)
            val indexDefinitionAndURI = fetchAndSaveIndexDefinition(indexDefinitionURI)
            val sectionURIToFetch = indexDefinitionAndURI.second
            val json = JSONFetch.fetchJSON(sectionURIToFetch)

            val stories = modelFromJSONFactory.parseCollection(json)

            val saveFunction = DatabaseManager.sharedInstance()
                    .createAsyncFunctionForSaveKeyedModelCollection<ModelType>(collection)
            saveFunction.apply(stories).get()
            stories.content
        }.asListenableFuture()
    }

    /**
     * Appends the parsed page to the existing collection; it is used for pages after the first.
     */
    private fun <ModelType : KeyedModel> fetchAndAppendCollectionFromJSONEndpoint(forceAppConfigFetch: Boolean,
                                                                                  uri: URI, collection: String,
                                                                                  modelFromJSONFactory: CollectionFromJSONFactory<ModelType, ParsedCollectionMetadata>): ListenableFuture<Collection<ModelType>> {
        return GlobalScope.async(Dispatchers.Main) {
            fetchAppConfigIfNecessaryOrForced(forceAppConfigFetch)
            val json = JSONFetch.fetchJSON(uri)
            val stories = modelFromJSONFactory.parseCollection(json)
            val saveFunction = DatabaseManager.sharedInstance()
                    .createAsyncFunctionForAppendToKeyedModelCollection<ModelType>(collection)
            saveFunction.apply(stories).get()
            stories.content
        }.asListenableFuture()
    }

    fun fetchMarkitTokenForJanrainAccessToken(janrainAccessToken: String): ListenableFuture<String> {
        // The access token is sent as the token query parameter, percent-encoded by HttpUrl.
        val markitTokenEndpoint = HttpUrl.get(apiBaseURI)!!
                .newBuilder()
                .addPathSegment("configs")
                .addPathSegment("markittoken")
                .addQueryParameter("token", janrainAccessToken)
                .build()
                .uri()

        return GlobalScope.async(Dispatchers.Main) {
            val json = JSONFetch.fetchJSON(markitTokenEndpoint)
            withContext(parseDispatcher) {
                // Any failure is logged with the whole JSON and rethrown wrapped in a
                // RuntimeException, which fails the future. Failures include a missing or non-text
                // field and an empty value rejected by the precondition.
                try {
                    val markitToken = DecoratedJsonNode.decorate(json)
                            .path("markit_token")
                            .asTextOrThrow()

                    Preconditions.checkArgument(!Strings.isNullOrEmpty(markitToken), "Markit token was null or empty")
                    markitToken
                } catch (e: Throwable) {
                    val errorMessage = "Unable to parse markit token from token endpoint (JSON = $json)"
                    Log.exception(e, errorMessage)
                    throw RuntimeException(errorMessage, e)
                }
            }
        }.asListenableFuture()
    }

    @JvmStatic
    fun <T> fetchAppConfigIfNecessaryOrForcedFunction(forceAppConfigFetch: Boolean): AsyncFunction<T, T> {
        return if (forceAppConfigFetch) {
            FetchAndSaveAppConfigurationFunction<T>()
        } else {
            FetchAndSaveAppConfigurationIfMissingFunction<T>()
        }
    }

    /**
     * A forced call always fetches; otherwise fetchAndSaveAppConfigurationIfMissing chooses
     * between network and cache based on expiry. The caller gets either an AppConfig or an
     * exception.
     */
    suspend fun fetchAppConfigIfNecessaryOrForced(forceAppConfigFetch: Boolean): AppConfig {
        if (forceAppConfigFetch) {
            return APIManager.fetchAppConfiguration().get().appConfig
        } else {
            return fetchAndSaveAppConfigurationIfMissing()
        }
    }

    fun appConfigExpired(): Boolean {
        // With an expiry of 300000 ms and a fetch stamped at 1000000 ms, a check at 1300001
        // reports expired and a check at 1300000 does not.
        return SystemClock.elapsedRealtime() - this.lastAppConfigFetchTimeMillis.get() > APIManager.API_CONFIG_EXPIRY_MILLIS
    }

    fun resetLastAppConfigFetchTimeMillis() {
        lastAppConfigFetchTimeMillis.set(SystemClock.elapsedRealtime())
    }

    /**
     * Fetch, parse and save run in that order. The returned URI is the one the save derives from
     * the persisted definition, paired with the definition itself.
     */
    internal suspend fun fetchAndSaveIndexDefinition(indexDefinitionURI: URI): Pair<IndexDefinition, URI> {
        val json = IndexDefinitionJSONFetchParseSave.fetch(indexDefinitionURI)
        val indexDefinition = IndexDefinitionJSONFetchParseSave.parse(json)
        val sectionURIToFetch: URI = IndexDefinitionJSONFetchParseSave.save(indexDefinition)
        return Pair(indexDefinition, sectionURIToFetch)
    }

    /**
     * Quotes each term and joins the results with commas and no spaces, so terms a and b give
     * "a","b".
     */
    fun convertSearchTermsToQueryStringArgument(searchTerms: Iterable<String>): String {
        return FluentIterable.from(searchTerms)
                .transform(quoteAndEscapeQueryArgument)
                .join(Joiner.on(','))
    }
}
