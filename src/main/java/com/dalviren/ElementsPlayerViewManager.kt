/*
 * Bridges a native video player view into React Native, so JavaScript can create players, send
 * them numbered commands and receive results as view events. React Native calls createViewInstance
 * for each player view and, before that, reads getCommandsMap and
 * getExportedCustomBubblingEventTypeConstants to learn which command numbers and event names
 * exist. Each command that reaches receiveCommand is matched by number, its arguments are read
 * from the array, and the matching player call is made with a listener. Results and errors come
 * back through invokeCallback, which wraps them in a map under "result" or "error" and emits them
 * on the view's id. Player events take a separate path: the hook set in createViewInstance
 * forwards them to onPlayerEvent, which emits them under the onPlayerEvent name.
 */
package com.dalviren

import com.cnx.connatixplayersdk.external.BaseAPIException
import com.cnx.connatixplayersdk.external.DisableAdvertisingListener
import com.cnx.connatixplayersdk.external.ElementsAPIException
import com.cnx.connatixplayersdk.external.ElementsConfig
import com.cnx.connatixplayersdk.external.ElementsPlayer
import com.cnx.connatixplayersdk.external.EnableAdvertisingListener
import com.cnx.connatixplayersdk.external.EventType
import com.cnx.connatixplayersdk.external.GetQualityListener
import com.cnx.connatixplayersdk.external.GetSubtitlesListener
import com.cnx.connatixplayersdk.external.GetVideoAvailableQualitiesListener
import com.cnx.connatixplayersdk.external.GetVideoCurrentPositionListener
import com.cnx.connatixplayersdk.external.GetVideoDetailsListener
import com.cnx.connatixplayersdk.external.GetVideoDurationListener
import com.cnx.connatixplayersdk.external.GetVideoIndexListener
import com.cnx.connatixplayersdk.external.PauseListener
import com.cnx.connatixplayersdk.external.PlayListener
import com.cnx.connatixplayersdk.external.PlayerEvent
import com.cnx.connatixplayersdk.external.SetAutoQualityListener
import com.cnx.connatixplayersdk.external.SetMacrosListener
import com.cnx.connatixplayersdk.external.SetPostRollBreakListener
import com.cnx.connatixplayersdk.external.SetPreRollBreakListener
import com.cnx.connatixplayersdk.external.SetQualityListener
import com.cnx.connatixplayersdk.external.SetSubtitleListener
import com.cnx.connatixplayersdk.external.SetVideoIndexListener
import com.cnx.connatixplayersdk.external.SetVolumeListener
import com.cnx.connatixplayersdk.external.ToggleFullscreenListener
import com.cnx.connatixplayersdk.external.ToggleSubtitlesListener
import com.cnx.connatixplayersdk.external.Track
import com.cnx.connatixplayersdk.external.VideoDescription
import com.cnx.connatixplayersdk.external.VideoQuality
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Silences deprecation warnings for the bridge APIs used below, such as the String-id
 * receiveCommand override and RCTEventEmitter.
 */
@Suppress("DEPRECATION")
class ElementsPlayerViewManager(private var context: ReactApplicationContext) :
    SimpleViewManager<ElementsPlayer>() {
    /**
     * Three parallel name tables: callback names double as event names and JS registration names,
     * command numbers are what receiveCommand switches on, and method names are the keys JS uses
     * to look up those numbers.
     */
    companion object {
        /**
         * React Native's registration keys: an event listed under phasedRegistrationNames with a
         * "bubbled" entry is delivered to the JS prop of that name.
         */
        private const val BUBBLED = "bubbled"
        private const val PHASED_REGISTRATION_NAMES = "phasedRegistrationNames"
        /**
         * Every emitted payload holds exactly one of these keys; invokeCallback writes "error" in
         * place of "result" whenever an error message is present.
         */
        private const val RESULT_KEY = "result"
        private const val ERROR_KEY = "error"
        //callbacks
        private const val SET_ELEMENTS_CONFIG_CALLBACK = "onSetElementsConfig"
        private const val PLAY_CALLBACK = "onPlay"
        private const val PAUSE_CALLBACK = "onPause"
        private const val SET_VOLUME_CALLBACK = "onSetVolume"
        private const val SET_QUALITY_CALLBACK = "onSetQuality"
        private const val GET_QUALITY_CALLBACK = "onGetQuality"
        private const val DISABLE_ADVERTISING_CALLBACK = "onDisableAdvertising"
        private const val ENABLE_ADVERTISING_CALLBACK = "onEnableAdvertising"
        private const val SET_MACROS_CALLBACK = "onSetMacros"
        private const val SET_PRE_ROLL_BREAK_CALLBACK = "onSetPreRollBreak"
        private const val SET_POST_ROLL_BREAK_CALLBACK = "onSetPostRollBreak"
        private const val GET_VIDEO_DETAILS_CALLBACK = "onGetVideoDetails"
        private const val GET_VIDEO_CURRENT_POSITION_CALLBACK = "onGetVideoCurrentPosition"
        private const val GET_VIDEO_DURATION_CALLBACK = "onGetVideoDuration"
        private const val GET_VIDEO_INDEX_CALLBACK = "onGetVideoIndex"
        private const val SET_VIDEO_INDEX_CALLBACK = "onSetVideoIndex"
        private const val GET_AVAILABLE_QUALITIES_CALLBACK = "onGetAvailableQualities"
        private const val SET_AUTO_QUALITY_CALLBACK = "onSetAutoQuality"
        private const val TOGGLE_FULLSCREEN_CALLBACK = "onToggleFullscreen"
        private const val TOGGLE_SUBTITLES_CALLBACK = "onToggleSubtitles"
        private const val GET_SUBTITLES_CALLBACK = "onGetSubtitles"
        private const val SET_SUBTITLE_CALLBACK = "onSetSubtitle"
        private const val LISTEN_FOR_CALLBACK = "onListenFor"
        private const val LISTEN_FOR_MORE_CALLBACK = "onListenForMore"
        private const val REMOVE_CALLBACK = "onRemove"
        private const val ON_PLAYER_EVENT_CALLBACK = "onPlayerEvent"
        //commands
        private const val SET_ELEMENTS_CONFIG_COMMAND = 6000
        /**
         * Stop has no callback name, so it reports neither success nor failure back to JS.
         */
        private const val STOP_PLAYER_COMMAND = 6001
        private const val PLAY_COMMAND = 6002
        private const val PAUSE_COMMAND = 6003
        private const val SET_VOLUME_COMMAND = 6004
        private const val SET_QUALITY_COMMAND = 6005
        private const val GET_QUALITY_COMMAND = 6006
        private const val DISABLE_ADVERTISING_COMMAND = 6007
        private const val ENABLE_ADVERTISING_COMMAND = 6008
        private const val SET_MACROS_COMMAND = 6009
        private const val SET_PRE_ROLL_BREAK_COMMAND = 6010
        private const val SET_POST_ROLL_BREAK_COMMAND = 6011
        private const val GET_VIDEO_DETAILS_COMMAND = 7000
        private const val GET_VIDEO_CURRENT_POSITION_COMMAND = 7001
        private const val GET_VIDEO_DURATION_COMMAND = 7002
        private const val SET_AUTO_QUALITY_COMMAND = 7003
        private const val GET_AVAILABLE_QUALITIES_COMMAND = 7004
        private const val TOGGLE_FULLSCREEN_COMMAND = 7005
        private const val TOGGLE_SUBTITLES_COMMAND = 7006
        private const val GET_SUBTITLES_COMMAND = 7007
        private const val SET_SUBTITLE_COMMAND = 7008
        private const val GET_VIDEO_INDEX_COMMAND = 7009
        private const val SET_VIDEO_INDEX_COMMAND = 7010
        private const val LISTEN_FOR_COMMAND = 9000
        private const val LISTEN_FOR_MORE_COMMAND = 9001
        /**
         * Listen-for-all and remove-all, like stop, are fire-and-forget with no event of their
         * own.
         */
        private const val LISTEN_FOR_ALL_EVENTS_COMMAND = 9002
        private const val REMOVE_COMMAND = 9003
        private const val REMOVE_ALL_EVENTS_COMMAND = 9004
        //methods
        private const val SET_ELEMENTS_CONFIG_METHOD = "setElementsConfig"
        private const val STOP_PLAYER_METHOD = "stopPlayer"
        private const val PLAY_METHOD = "play"
        private const val PAUSE_METHOD = "pause"
        private const val SET_VOLUME_METHOD = "setVolume"
        private const val SET_QUALITY_METHOD = "setQuality"
        private const val GET_QUALITY_METHOD = "getQuality"
        private const val DISABLE_ADVERTISING_METHOD = "disableAdvertising"
        private const val ENABLE_ADVERTISING_METHOD = "enableAdvertising"
        private const val SET_MACROS_METHOD = "setMacros"
        private const val SET_PRE_ROLL_BREAK_METHOD = "setPreRollBreak"
        private const val SET_POST_ROLL_BREAK_METHOD = "setPostRollBreak"
        private const val GET_VIDEO_DETAILS_METHOD = "getVideoDetails"
        private const val GET_VIDEO_CURRENT_POSITION_METHOD = "getVideoCurrentPosition"
        private const val GET_VIDEO_DURATION_METHOD = "getVideoDuration"
        private const val GET_VIDEO_INDEX_METHOD = "getVideoIndex"
        private const val SET_VIDEO_INDEX_METHOD = "setVideoIndex"
        private const val SET_AUTO_QUALITY_METHOD = "setAutoQuality"
        private const val GET_AVAILABLE_QUALITIES_METHOD = "getAvailableQualities"
        private const val TOGGLE_FULLSCREEN_METHOD = "toggleFullscreen"
        private const val TOGGLE_SUBTITLES_METHOD = "toggleSubtitles"
        private const val GET_SUBTITLES_METHOD = "getSubtitles"
        private const val SET_SUBTITLE_METHOD = "setSubtitle"
        private const val LISTEN_FOR_METHOD = "listenFor"
        private const val LISTEN_FOR_MORE_METHOD = "listenForMore"
        private const val LISTEN_FOR_ALL_EVENTS_METHOD = "listenForAllEvents"
        private const val REMOVE_METHOD = "remove"
        private const val REMOVE_ALL_EVENTS_METHOD = "removeAllEvents"

        /**
         * Field names of the map emitted for a video details result; changing one changes the key
         * in that payload.
         */
        object VideoDetailsKeys {
            const val DESCRIPTION = "description"
            const val DURATION = "duration"
            const val ID = "id"
            const val KEYWORDS = "keywords"
            const val TITLE = "title"
            const val URL = "url"
        }

        /**
         * Field names of each subtitle track map; TYPE carries the track's kind value and CODE
         * carries its language, so the keys differ from the track's property names.
         */
        object TrackKeys {
            const val FILE = "file"
            const val TYPE = "type"
            const val CODE = "code"
            const val TITLE = "title"
        }
    }

    /**
     * React Native registers this manager under the returned name, and the JS native component
     * must request the same string.
     */
    override fun getName(): String {
        return "RCTElementsPlayer"
    }

    /**
     * Called by React Native once per mounted player view.
     */
    override fun createViewInstance(reactContext: ThemedReactContext): ElementsPlayer {
        val player = ElementsPlayer(reactContext, null)
        // The lambda reads player.id each time an event fires rather than capturing it now, so
        // events go out under whatever id the view holds at that moment, including one React
        // assigns after this method returns.
        player.onPlayerEvent = {
            onPlayerEvent(it, player.id)
        }
        return player
    }

    /**
     * Exported to JS as name-to-number pairs; every value here has a matching branch in
     * receiveCommand, and a name missing from this map cannot be dispatched by name from JS.
     */
    override fun getCommandsMap(): Map<String, Int> {
        return mutableMapOf(
            SET_ELEMENTS_CONFIG_METHOD to SET_ELEMENTS_CONFIG_COMMAND,
            STOP_PLAYER_METHOD to STOP_PLAYER_COMMAND,
            PLAY_METHOD to PLAY_COMMAND,
            PAUSE_METHOD to PAUSE_COMMAND,
            SET_VOLUME_METHOD to SET_VOLUME_COMMAND,
            SET_QUALITY_METHOD to SET_QUALITY_COMMAND,
            GET_QUALITY_METHOD to GET_QUALITY_COMMAND,
            DISABLE_ADVERTISING_METHOD to DISABLE_ADVERTISING_COMMAND,
            ENABLE_ADVERTISING_METHOD to ENABLE_ADVERTISING_COMMAND,
            SET_MACROS_METHOD to SET_MACROS_COMMAND,
            SET_PRE_ROLL_BREAK_METHOD to SET_PRE_ROLL_BREAK_COMMAND,
            SET_POST_ROLL_BREAK_METHOD to SET_POST_ROLL_BREAK_COMMAND,
            GET_VIDEO_DETAILS_METHOD to GET_VIDEO_DETAILS_COMMAND,
            GET_VIDEO_CURRENT_POSITION_METHOD to GET_VIDEO_CURRENT_POSITION_COMMAND,
            GET_VIDEO_DURATION_METHOD to GET_VIDEO_DURATION_COMMAND,
            GET_VIDEO_INDEX_METHOD to GET_VIDEO_INDEX_COMMAND,
            SET_VIDEO_INDEX_METHOD to SET_VIDEO_INDEX_COMMAND,
            GET_AVAILABLE_QUALITIES_METHOD to GET_AVAILABLE_QUALITIES_COMMAND,
            SET_AUTO_QUALITY_METHOD to SET_AUTO_QUALITY_COMMAND,
            TOGGLE_FULLSCREEN_METHOD to TOGGLE_FULLSCREEN_COMMAND,
            TOGGLE_SUBTITLES_METHOD to TOGGLE_SUBTITLES_COMMAND,
            GET_SUBTITLES_METHOD to GET_SUBTITLES_COMMAND,
            SET_SUBTITLE_METHOD to SET_SUBTITLE_COMMAND,
            LISTEN_FOR_METHOD to LISTEN_FOR_COMMAND,
            LISTEN_FOR_MORE_METHOD to LISTEN_FOR_MORE_COMMAND,
            LISTEN_FOR_ALL_EVENTS_METHOD to LISTEN_FOR_ALL_EVENTS_COMMAND,
            REMOVE_METHOD to REMOVE_COMMAND,
            REMOVE_ALL_EVENTS_METHOD to REMOVE_ALL_EVENTS_COMMAND,
        )
    }

    /**
     * Registers every callback name as a bubbling event whose JS registration name equals the
     * event name, for example onPlay maps to {"phasedRegistrationNames": {"bubbled": "onPlay"}};
     * an event emitted under a name not registered here has no JS prop to reach.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            this[SET_ELEMENTS_CONFIG_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, SET_ELEMENTS_CONFIG_CALLBACK)
            )
            this[PLAY_CALLBACK] =
                MapBuilder.of(PHASED_REGISTRATION_NAMES, MapBuilder.of(BUBBLED, PLAY_CALLBACK))
            this[PAUSE_CALLBACK] =
                MapBuilder.of(PHASED_REGISTRATION_NAMES, MapBuilder.of(BUBBLED, PAUSE_CALLBACK))
            this[SET_VOLUME_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, SET_VOLUME_CALLBACK)
            )
            this[SET_QUALITY_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, SET_QUALITY_CALLBACK)
            )
            this[GET_QUALITY_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, GET_QUALITY_CALLBACK)
            )
            this[DISABLE_ADVERTISING_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, DISABLE_ADVERTISING_CALLBACK)
            )
            this[ENABLE_ADVERTISING_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, ENABLE_ADVERTISING_CALLBACK)
            )
            this[SET_MACROS_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, SET_MACROS_CALLBACK)
            )
            this[SET_PRE_ROLL_BREAK_CALLBACK] =
                MapBuilder.of(
                    PHASED_REGISTRATION_NAMES,
                    MapBuilder.of(BUBBLED, SET_PRE_ROLL_BREAK_CALLBACK)
                )
            this[SET_POST_ROLL_BREAK_CALLBACK] =
                MapBuilder.of(
                    PHASED_REGISTRATION_NAMES,
                    MapBuilder.of(BUBBLED, SET_POST_ROLL_BREAK_CALLBACK)
                )
            this[GET_VIDEO_DETAILS_CALLBACK] =
                MapBuilder.of(
                    PHASED_REGISTRATION_NAMES,
                    MapBuilder.of(BUBBLED, GET_VIDEO_DETAILS_CALLBACK)
                )
            this[GET_VIDEO_CURRENT_POSITION_CALLBACK] =
                MapBuilder.of(
                    PHASED_REGISTRATION_NAMES,
                    MapBuilder.of(BUBBLED, GET_VIDEO_CURRENT_POSITION_CALLBACK)
                )
            this[GET_VIDEO_DURATION_CALLBACK] =
                MapBuilder.of(
                    PHASED_REGISTRATION_NAMES,
                    MapBuilder.of(BUBBLED, GET_VIDEO_DURATION_CALLBACK)
                )
            this[GET_VIDEO_INDEX_CALLBACK] =
                MapBuilder.of(
                    PHASED_REGISTRATION_NAMES,
                    MapBuilder.of(BUBBLED, GET_VIDEO_INDEX_CALLBACK)
                )
            this[SET_VIDEO_INDEX_CALLBACK] =
                MapBuilder.of(
                    PHASED_REGISTRATION_NAMES,
                    MapBuilder.of(BUBBLED, SET_VIDEO_INDEX_CALLBACK)
                )
            this[GET_AVAILABLE_QUALITIES_CALLBACK] =
                MapBuilder.of(
                    PHASED_REGISTRATION_NAMES,
                    MapBuilder.of(BUBBLED, GET_AVAILABLE_QUALITIES_CALLBACK)
                )
            this[SET_AUTO_QUALITY_CALLBACK] =
                MapBuilder.of(
                    PHASED_REGISTRATION_NAMES,
                    MapBuilder.of(BUBBLED, SET_AUTO_QUALITY_CALLBACK)
                )
            this[TOGGLE_FULLSCREEN_CALLBACK] =
                MapBuilder.of(
                    PHASED_REGISTRATION_NAMES,
                    MapBuilder.of(BUBBLED, TOGGLE_FULLSCREEN_CALLBACK)
                )
            this[TOGGLE_SUBTITLES_CALLBACK] =
                MapBuilder.of(
                    PHASED_REGISTRATION_NAMES,
                    MapBuilder.of(BUBBLED, TOGGLE_SUBTITLES_CALLBACK)
                )
            this[GET_SUBTITLES_CALLBACK] =
                MapBuilder.of(
                    PHASED_REGISTRATION_NAMES,
                    MapBuilder.of(BUBBLED, GET_SUBTITLES_CALLBACK)
                )
            this[SET_SUBTITLE_CALLBACK] =
                MapBuilder.of(
                    PHASED_REGISTRATION_NAMES,
                    MapBuilder.of(BUBBLED, SET_SUBTITLE_CALLBACK)
                )
            this[LISTEN_FOR_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, LISTEN_FOR_CALLBACK)
            )
            this[LISTEN_FOR_MORE_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, LISTEN_FOR_MORE_CALLBACK)
            )
            this[REMOVE_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, REMOVE_CALLBACK)
            )
            // The player-event stream uses the same registration as the command callbacks but is
            // fed by onPlayerEvent, not by invokeCallback.
            this[ON_PLAYER_EVENT_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, ON_PLAYER_EVENT_CALLBACK)
            )
        }
    }

    /**
     * Dispatches one command from JS to the given player; results and failures travel back only as
     * events, and most commands emit nothing on success.
     */
    override fun receiveCommand(
        root: ElementsPlayer,
        commandId: String?,
        args: ReadableArray?
    ) {
        // The base implementation runs first; all dispatching for this player happens below.
        super.receiveCommand(root, commandId, args)
        // A null argument array drops the command entirely, including commands that read no
        // arguments such as play or stopPlayer, so JS must always send an array, even an empty
        // one.
        if (args != null) {
            // The id arrives as text and is parsed as an integer; a non-numeric id throws here,
            // outside any try block, and a number with no branch below is silently ignored.
            val id = commandId?.toInt()
            when (id) {
                // Decodes the JSON config string from argument 0, applies it, and is the only
                // command that emits a success result, true under "result".
                SET_ELEMENTS_CONFIG_COMMAND -> {
                    try {
                        val configString = args.getString(0)
                        // ignoreUnknownKeys lets the JS side send fields the config class lacks,
                        // and isLenient accepts loosely quoted JSON; encodeDefaults affects only
                        // encoding, not this decode.
                        val json = Json {
                            ignoreUnknownKeys = true
                            isLenient = true
                            encodeDefaults = true
                        }
                        val config = json.decodeFromString<ElementsConfig>(configString)
                        // Set after decoding, so any value for this field in the incoming JSON is
                        // overwritten with the fixed string.
                        config._appSettings.reactNativeSdkVersion = "2.4.4"
                        root.setConfig(config)
                        invokeCallback(root.id, SET_ELEMENTS_CONFIG_CALLBACK, null, true)
                    } catch (e: Exception) {
                        invokeCallback(root.id, SET_ELEMENTS_CONFIG_CALLBACK, e.message, null)
                    }
                }
                STOP_PLAYER_COMMAND -> root.stopPlayer()
                // Play and pause take no arguments and report only failures, through the
                // listener's onException; a successful call emits nothing.
                PLAY_COMMAND -> {
                    root.play(object : PlayListener {
                        override fun onException(exception: BaseAPIException) {
                            invokeCallback(root.id, PLAY_CALLBACK, exception.message, null)
                        }
                    })
                }
                PAUSE_COMMAND -> {
                    root.pause(object : PauseListener {
                        override fun onException(exception: BaseAPIException) {
                            invokeCallback(root.id, PAUSE_CALLBACK, exception.message, null)
                        }
                    })
                }
                // JS numbers arrive as doubles and are narrowed to Float for the player; for
                // example 0.5 becomes 0.5f, while a missing or non-numeric argument throws and is
                // reported under onSetVolume.
                SET_VOLUME_COMMAND -> {
                    try {
                        val volume = args.getDouble(0).toFloat()
                        root.setVolume(volume, object : SetVolumeListener {
                            override fun onException(exception: BaseAPIException) {
                                invokeCallback(root.id, SET_VOLUME_CALLBACK, exception.message, null)
                            }
                        })
                    } catch (e: Exception) {
                        invokeCallback(root.id, SET_VOLUME_CALLBACK, e.message, null)
                    }
                }
                // The integer from JS is turned into a VideoQuality; a failure in reading or
                // converting it is caught and reported as an error event.
                SET_QUALITY_COMMAND -> {
                    try {
                        val qualityInt = args.getInt(0)
                        val quality = VideoQuality.fromInt(qualityInt)
                        root.setQuality(quality, object : SetQualityListener {
                            override fun onException(exception: BaseAPIException) {
                                invokeCallback(root.id, SET_QUALITY_CALLBACK, exception.message, null)
                            }
                        })
                    } catch (e: Exception) {
                        invokeCallback(root.id, SET_QUALITY_CALLBACK, e.message, null)
                    }
                }
                // Replies with the quality's integer value, not its name, so JS receives the same
                // number form it sends to setQuality.
                GET_QUALITY_COMMAND -> {
                    root.getQuality(object : GetQualityListener {
                        override fun onResult(value: VideoQuality) {
                            invokeCallback(root.id, GET_QUALITY_CALLBACK, null, value.value)
                        }

                        override fun onException(exception: BaseAPIException) {
                            invokeCallback(root.id, GET_QUALITY_CALLBACK, exception.message, null)
                        }
                    })
                }
                // Enable and disable advertising take no arguments and, like play, emit only on
                // failure.
                DISABLE_ADVERTISING_COMMAND -> {
                    root.disableAdvertising(object : DisableAdvertisingListener {
                        override fun onException(exception: BaseAPIException) {
                            invokeCallback(
                                root.id,
                                DISABLE_ADVERTISING_CALLBACK,
                                exception.message,
                                null
                            )
                        }
                    })
                }
                ENABLE_ADVERTISING_COMMAND -> {
                    root.enableAdvertising(object : EnableAdvertisingListener {
                        override fun onException(exception: BaseAPIException) {
                            invokeCallback(
                                root.id,
                                ENABLE_ADVERTISING_CALLBACK,
                                exception.message,
                                null
                            )
                        }
                    })
                }
                // Argument 0 must be a JSON object string; text that JSONObject cannot parse as an
                // object throws and is reported under onSetMacros before the player is called.
                SET_MACROS_COMMAND -> {
                    try {
                        val macros = args.getString(0)
                        root.setMacros(JSONObject(macros), object : SetMacrosListener {
                            override fun onException(exception: BaseAPIException) {
                                invokeCallback(root.id, SET_MACROS_CALLBACK, exception.message, null)
                            }
                        })
                    } catch (e: Exception) {
                        invokeCallback(root.id, SET_MACROS_CALLBACK, e.message, null)
                    }
                }
                // Pre-roll and post-roll take an integer index from argument 0; a bad argument and
                // a player failure both surface under the same callback name.
                SET_PRE_ROLL_BREAK_COMMAND -> {
                    try {
                        val index = args.getInt(0)
                        root.setPreRollBreak(index, object : SetPreRollBreakListener {
                            override fun onException(exception: BaseAPIException) {
                                invokeCallback(
                                    root.id,
                                    SET_PRE_ROLL_BREAK_CALLBACK,
                                    exception.message,
                                    null
                                )
                            }
                        })
                    } catch (e: Exception) {
                        invokeCallback(root.id, SET_PRE_ROLL_BREAK_CALLBACK, e.message, null)
                    }
                }
                SET_POST_ROLL_BREAK_COMMAND -> {
                    try {
                        val index = args.getInt(0)
                        root.setPostRollBreak(index, object : SetPostRollBreakListener {
                            override fun onException(exception: BaseAPIException) {
                                invokeCallback(
                                    root.id,
                                    SET_POST_ROLL_BREAK_CALLBACK,
                                    exception.message,
                                    null
                                )
                            }
                        })
                    } catch (e: Exception) {
                        invokeCallback(root.id, SET_POST_ROLL_BREAK_CALLBACK, e.message, null)
                    }
                }
                // Flattens the video description into a bridge map with the VideoDetailsKeys field
                // names, copying keywords into a JS array in their original order; an empty
                // keyword list becomes an empty array.
                GET_VIDEO_DETAILS_COMMAND -> {
                    root.getVideoDetails(object : GetVideoDetailsListener {
                        override fun onResult(value: VideoDescription) {
                            val map = Arguments.createMap()
                            map.putString(VideoDetailsKeys.DESCRIPTION, value.description)
                            // Duration is sent as a double; id, title, description and url are
                            // strings.
                            map.putDouble(VideoDetailsKeys.DURATION, value.duration)
                            map.putString(VideoDetailsKeys.ID, value.id)
                            val keywordsArray = Arguments.createArray()
                            for (i in value.keywords.indices) {
                                keywordsArray.pushString(value.keywords[i])
                            }
                            map.putArray(VideoDetailsKeys.KEYWORDS, keywordsArray)
                            map.putString(VideoDetailsKeys.TITLE, value.title)
                            map.putString(VideoDetailsKeys.URL, value.url)
                            invokeCallback(root.id, GET_VIDEO_DETAILS_CALLBACK, null, map)
                        }

                        // The video getters from here on take ElementsAPIException listeners,
                        // while the earlier commands use BaseAPIException; both are reported the
                        // same way, as an error message.
                        override fun onException(exception: ElementsAPIException) {
                            invokeCallback(
                                root.id,
                                GET_VIDEO_DETAILS_CALLBACK,
                                exception.message,
                                null
                            )
                        }
                    })
                }
                // Position, duration and index results go out as a plain number under "result",
                // which invokeCallback handles through its Double and Int branches.
                GET_VIDEO_CURRENT_POSITION_COMMAND -> {
                    root.getVideoCurrentPosition(object : GetVideoCurrentPositionListener {
                        override fun onResult(value: Double) {
                            invokeCallback(
                                root.id,
                                GET_VIDEO_CURRENT_POSITION_CALLBACK,
                                null,
                                value
                            )
                        }

                        override fun onException(exception: ElementsAPIException) {
                            invokeCallback(
                                root.id,
                                GET_VIDEO_CURRENT_POSITION_CALLBACK,
                                exception.message,
                                null
                            )
                        }
                    })
                }
                GET_VIDEO_DURATION_COMMAND -> {
                    root.getVideoDuration(object : GetVideoDurationListener {
                        override fun onResult(value: Double) {
                            invokeCallback(root.id, GET_VIDEO_DURATION_CALLBACK, null, value)
                        }

                        override fun onException(exception: ElementsAPIException) {
                            invokeCallback(
                                root.id,
                                GET_VIDEO_DURATION_CALLBACK,
                                exception.message,
                                null
                            )
                        }
                    })
                }
                GET_VIDEO_INDEX_COMMAND -> {
                    root.getVideoIndex(object : GetVideoIndexListener {
                        override fun onResult(value: Int) {
                            invokeCallback(root.id, GET_VIDEO_INDEX_CALLBACK, null, value)
                        }

                        override fun onException(exception: ElementsAPIException) {
                            invokeCallback(
                                root.id,
                                GET_VIDEO_INDEX_CALLBACK,
                                exception.message,
                                null
                            )
                        }
                    })
                }
                // Reads the target index from argument 0; note that getVideoIndex replies with an
                // Int, so JS sees the same numeric form in both directions.
                SET_VIDEO_INDEX_COMMAND -> {
                    try {
                        val index = args.getInt(0)
                        root.setVideoIndex(index, object : SetVideoIndexListener {
                            override fun onException(exception: ElementsAPIException) {
                                invokeCallback(
                                    root.id,
                                    SET_VIDEO_INDEX_CALLBACK,
                                    exception.message,
                                    null
                                )
                            }
                        })
                    } catch (e: Exception) {
                        invokeCallback(root.id, SET_VIDEO_INDEX_CALLBACK, e.message, null)
                    }
                }
                // Sends the available qualities as an array of their integer values, in the order
                // the player lists them; an empty list becomes an empty array.
                GET_AVAILABLE_QUALITIES_COMMAND -> {
                    root.getAvailableQualities(object : GetVideoAvailableQualitiesListener {
                        override fun onResult(value: List<VideoQuality>) {
                            val availableQualitiesArray = Arguments.createArray()
                            for (i in value.indices) {
                                availableQualitiesArray.pushInt(value[i].value)
                            }
                            invokeCallback(
                                root.id,
                                GET_AVAILABLE_QUALITIES_CALLBACK,
                                null,
                                availableQualitiesArray
                            )
                        }

                        override fun onException(exception: ElementsAPIException) {
                            invokeCallback(
                                root.id,
                                GET_AVAILABLE_QUALITIES_CALLBACK,
                                exception.message,
                                null
                            )
                        }
                    })
                }
                // Auto quality and fullscreen toggling take no arguments and report only failures.
                SET_AUTO_QUALITY_COMMAND -> {
                    root.setAutoQuality(object : SetAutoQualityListener {
                        override fun onException(exception: ElementsAPIException) {
                            invokeCallback(
                                root.id,
                                SET_AUTO_QUALITY_CALLBACK,
                                exception.message,
                                null
                            )
                        }
                    })
                }
                TOGGLE_FULLSCREEN_COMMAND -> {
                    root.toggleFullScreen(object : ToggleFullscreenListener {
                        override fun onException(exception: ElementsAPIException) {
                            invokeCallback(
                                root.id,
                                TOGGLE_FULLSCREEN_CALLBACK,
                                exception.message,
                                null
                            )
                        }
                    })
                }
                // Argument 0 is the desired visibility, not a toggle flag, so JS must pass true or
                // false explicitly; a missing boolean throws and is reported here.
                TOGGLE_SUBTITLES_COMMAND -> {
                    try {
                        val visible = args.getBoolean(0)
                        root.toggleSubtitles(visible, object : ToggleSubtitlesListener {
                            override fun onException(exception: ElementsAPIException) {
                                invokeCallback(
                                    root.id,
                                    TOGGLE_SUBTITLES_CALLBACK,
                                    exception.message,
                                    null
                                )
                            }
                        })
                    } catch (e: Exception) {
                        invokeCallback(root.id, TOGGLE_SUBTITLES_CALLBACK, e.message, null)
                    }
                }
                // Each track becomes a map of file, type, code and title; for example a track with
                // a null kind yields a map with no "type" key at all, rather than a null entry.
                GET_SUBTITLES_COMMAND -> {
                    root.getSubtitles(object : GetSubtitlesListener {
                        override fun onResult(value: List<Track>) {
                            val subtitlesArray = Arguments.createArray()
                            for (i in value.indices) {
                                val map = Arguments.createMap()
                                map.putString(TrackKeys.FILE, value[i].file)
                                // The null check guards the !! on the next line, since kind is
                                // optional on a track.
                                if (value[i].kind != null) {
                                    map.putInt(TrackKeys.TYPE, value[i].kind!!.value)
                                }
                                map.putString(TrackKeys.CODE, value[i].language)
                                map.putString(TrackKeys.TITLE, value[i].title)
                                subtitlesArray.pushMap(map)
                            }
                            invokeCallback(root.id, GET_SUBTITLES_CALLBACK, null, subtitlesArray)
                        }

                        override fun onException(exception: ElementsAPIException) {
                            invokeCallback(
                                root.id,
                                GET_SUBTITLES_CALLBACK,
                                exception.message,
                                null
                            )
                        }
                    })
                }
                // Argument 0 is a JSON string decoded into a Track with the same lenient settings
                // as the config, so unknown fields are ignored and missing required fields throw
                // and are reported under onSetSubtitle.
                SET_SUBTITLE_COMMAND -> {
                    try {
                        val subtitleString = args.getString(0)
                        val json = Json {
                            ignoreUnknownKeys = true
                            isLenient = true
                            encodeDefaults = true
                        }
                        val subtitle = json.decodeFromString<Track>(subtitleString)
                        root.setSubtitle(subtitle, object : SetSubtitleListener {
                            override fun onException(exception: ElementsAPIException) {
                                invokeCallback(
                                    root.id,
                                    SET_SUBTITLE_CALLBACK,
                                    exception.message,
                                    null
                                )
                            }
                        })
                    } catch (e: Exception) {
                        invokeCallback(root.id, SET_SUBTITLE_CALLBACK, e.message, null)
                    }
                }
                // Argument 0 is the event name and argument 1 says whether the listener stays
                // after the first event; on success nothing is emitted, and matched events later
                // arrive through onPlayerEvent.
                LISTEN_FOR_COMMAND -> {
                    try {
                        val eventName = args.getString(0)
                        val recurrent = args.getBoolean(1)
                        root.listenFor(EventType.fromString(eventName), recurrent)
                    } catch (e: Exception) {
                        invokeCallback(root.id, LISTEN_FOR_CALLBACK, e.message, null)
                    }
                }
                // Builds the event list from an array in argument 0; a null array fails at the !!
                // below and an unrecognized name fails in fromString, and either way nothing is
                // registered because listenForMore runs only after the whole list is built.
                LISTEN_FOR_MORE_COMMAND -> {
                    try {
                        val eventsArray = args.getArray(0)
                        val eventsList = mutableListOf<EventType>()
                        for (i in 0 until eventsArray!!.size()) {
                            val event = eventsArray.getString(i)
                            eventsList.add(EventType.fromString(event))
                        }
                        root.listenForMore(eventsList)
                    } catch (e: Exception) {
                        // The fallback to toString keeps an error text for exceptions without a
                        // message, such as the null-array failure, because invokeCallback emits
                        // nothing when both the message and the result are null.
                        invokeCallback(root.id, LISTEN_FOR_MORE_CALLBACK, e.message ?: e.toString(), null)
                    }
                }
                LISTEN_FOR_ALL_EVENTS_COMMAND -> root.listenForAllEvents()
                // Removes one event registration by name; an unrecognized name or a missing
                // argument is reported under onRemove.
                REMOVE_COMMAND -> {
                    try {
                        val eventName = args.getString(0)
                        root.remove(EventType.fromString(eventName))
                    } catch (e: Exception) {
                        invokeCallback(root.id, REMOVE_CALLBACK, e.message, null)
                    }
                }
                REMOVE_ALL_EVENTS_COMMAND -> root.removeAllEvents()
            }
        }
    }

    /**
     * Emits one event on the given view id carrying either an error or a result, never both. An
     * error takes precedence: invokeCallback(5, "onPlay", "failed", null) emits {"error":
     * "failed"} on view 5 and returns. Otherwise the result's runtime type picks the put call, so
     * invokeCallback(5, "onGetVideoIndex", null, 3) emits {"result": 3}. If the error is null and
     * the result is null or of an unlisted type such as Float or Long, nothing is emitted and JS
     * waits without a reply.
     */
    private fun invokeCallback(
        viewId: Int,
        callbackName: String,
        errorMessage: String?,
        result: Any?
    ) {
        val responseMap = Arguments.createMap()
        // The early return inside let exits the whole function, so the result branches below are
        // skipped whenever an error message is present.
        errorMessage?.let {
            responseMap.putString(ERROR_KEY, errorMessage)
            context.getJSModule(RCTEventEmitter::class.java)
                .receiveEvent(viewId, callbackName, responseMap)
            return
        }
        // Branch order is safe to change because these runtime types do not overlap; a new result
        // type needs its own branch here or it will be dropped silently.
        when (result) {
            is Boolean -> {
                responseMap.putBoolean(RESULT_KEY, result)
                context.getJSModule(RCTEventEmitter::class.java)
                    .receiveEvent(viewId, callbackName, responseMap)
            }
            is Int -> {
                responseMap.putInt(RESULT_KEY, result)
                context.getJSModule(RCTEventEmitter::class.java)
                    .receiveEvent(viewId, callbackName, responseMap)
            }
            is Double -> {
                responseMap.putDouble(RESULT_KEY, result)
                context.getJSModule(RCTEventEmitter::class.java)
                    .receiveEvent(viewId, callbackName, responseMap)
            }
            is ReadableArray -> {
                responseMap.putArray(RESULT_KEY, result)
                context.getJSModule(RCTEventEmitter::class.java)
                    .receiveEvent(viewId, callbackName, responseMap)
            }
            is ReadableMap -> {
                responseMap.putMap(RESULT_KEY, result)
                context.getJSModule(RCTEventEmitter::class.java)
                    .receiveEvent(viewId, callbackName, responseMap)
            }
            is String -> {
                responseMap.putString(RESULT_KEY, result)
                context.getJSModule(RCTEventEmitter::class.java)
                    .receiveEvent(viewId, callbackName, responseMap)
            }
        }
    }

    /**
     * Wraps a player event as a one-key map whose key is the event type's value and whose value is
     * the event's own data; for an event of type value "x" with data {"a": 1}, JS receives {"x":
     * {"a": 1}} under onPlayerEvent. Because every event shares that one event name, JS tells
     * event types apart only by that single key.
     */
    private fun onPlayerEvent(playerEvent: PlayerEvent, viewId: Int) {
        val eventTypeValue = playerEvent.eventType.value
        val eventMap = Arguments.createMap()
        // makeNativeMap converts the event's Kotlin map into a bridge map so it can be nested
        // inside eventMap.
        val playerInfoMap = Arguments.makeNativeMap(playerEvent.eventMap)
        eventMap.putMap(eventTypeValue, playerInfoMap)
        context.getJSModule(RCTEventEmitter::class.java)
            .receiveEvent(viewId, ON_PLAYER_EVENT_CALLBACK, eventMap)
    }
}
