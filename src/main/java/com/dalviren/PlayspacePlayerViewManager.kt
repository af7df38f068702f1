/*
 * Exposes PlayspacePlayer as a React Native native view and routes JavaScript commands to it.
 * JavaScript calls a command by name, the name resolves through the commands map to a numeric id,
 * and receiveCommand switches on that id. It reads positional arguments from the ReadableArray and
 * calls the matching player method with a listener. Outcomes return as bubbling view events:
 * invokeCallback wraps an error message or a typed result in a map and emits it on the view's tag.
 * Player events flow from the player's onPlayerEvent hook through onPlayerEvent, and every emitted
 * event name must also appear in the exported bubbling event constants to reach a JavaScript prop.
 */
package com.dalviren

import com.cnx.connatixplayersdk.external.BaseAPIException
import com.cnx.connatixplayersdk.external.DisableAdvertisingListener
import com.cnx.connatixplayersdk.external.EnableAdvertisingListener
import com.cnx.connatixplayersdk.external.EventType
import com.cnx.connatixplayersdk.external.GetLayoutListener
import com.cnx.connatixplayersdk.external.GetQualityListener
import com.cnx.connatixplayersdk.external.GetStoryIdListener
import com.cnx.connatixplayersdk.external.GetStoryMetadataListener
import com.cnx.connatixplayersdk.external.GetStoryPositionListener
import com.cnx.connatixplayersdk.external.GetStoryTimelineListener
import com.cnx.connatixplayersdk.external.PauseListener
import com.cnx.connatixplayersdk.external.PlayListener
import com.cnx.connatixplayersdk.external.PlayerEvent
import com.cnx.connatixplayersdk.external.PlayspaceAPIException
import com.cnx.connatixplayersdk.external.PlayspaceConfig
import com.cnx.connatixplayersdk.external.PlayspacePlayer
import com.cnx.connatixplayersdk.external.SetCtaLabelListener
import com.cnx.connatixplayersdk.external.SetLayoutListener
import com.cnx.connatixplayersdk.external.SetMacrosListener
import com.cnx.connatixplayersdk.external.SetPostRollBreakListener
import com.cnx.connatixplayersdk.external.SetPreRollBreakListener
import com.cnx.connatixplayersdk.external.SetQualityListener
import com.cnx.connatixplayersdk.external.SetStoryPositionListener
import com.cnx.connatixplayersdk.external.SetVolumeListener
import com.cnx.connatixplayersdk.external.StoryLayout
import com.cnx.connatixplayersdk.external.StoryMetadata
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
 * The ReactApplicationContext is kept only to reach the RCTEventEmitter JS module when sending
 * events. The manager holds no per-view state, so one instance serves every player view it
 * creates, and each event is addressed by the view id passed along with it.
 */
class PlayspacePlayerViewManager(private val context: ReactApplicationContext) : SimpleViewManager<PlayspacePlayer>() {

    /**
     * Three families of constants tie the two sides together. Method names are the strings
     * JavaScript dispatches, command ids are what receiveCommand switches on, and callback names
     * are the event names sent back. Renaming any of them changes the contract seen from
     * JavaScript.
     */
    companion object {
        /**
         * Each name here is a key in getCommandsMap and pairs with exactly one command id below.
         */
        private const val STOP_PLAYER_METHOD = "stopPlayer"
        private const val SET_PLAYSPACE_CONFIG_METHOD = "setPlayspaceConfig"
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
        private const val SET_STORY_POSITION_METHOD = "setStoryPosition"
        private const val GET_STORY_POSITION_METHOD = "getStoryPosition"
        private const val GET_STORY_ID_METHOD = "getStoryId"
        private const val GET_STORY_TIMELINE_METHOD = "getStoryTimeline"
        private const val SET_LAYOUT_METHOD = "setLayout"
        private const val GET_LAYOUT_METHOD = "getLayout"
        private const val SET_CTA_LABEL_METHOD = "setCtaLabel"
        private const val GET_STORY_METADATA_METHOD = "getStoryMetadata"
        private const val LISTEN_FOR_METHOD = "listenFor"
        private const val LISTEN_FOR_MORE_METHOD = "listenForMore"
        private const val LISTEN_FOR_ALL_EVENTS_METHOD = "listenForAllEvents"
        private const val REMOVE_METHOD = "remove"
        private const val REMOVE_ALL_EVENTS_METHOD = "removeAllEvents"

        /**
         * Ids must stay distinct, because receiveCommand's when takes the first branch whose
         * constant equals the parsed id, so a repeated value would leave a later branch
         * unreachable.
         */
        private const val SET_PLAYSPACE_CONFIG_COMMAND = 6000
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
        private const val GET_STORY_POSITION_COMMAND = 8000
        private const val SET_STORY_POSITION_COMMAND = 8001
        private const val GET_STORY_ID_COMMAND = 8002
        private const val GET_STORY_TIMELINE_COMMAND = 8003
        private const val GET_LAYOUT_COMMAND = 8004
        private const val SET_LAYOUT_COMMAND = 8005
        private const val SET_CTA_LABEL_COMMAND = 8006
        private const val GET_STORY_METADATA_COMMAND = 8007
        private const val LISTEN_FOR_COMMAND = 9000
        private const val LISTEN_FOR_MORE_COMMAND = 9001
        private const val LISTEN_FOR_ALL_EVENTS_COMMAND = 9002
        private const val REMOVE_COMMAND = 9003
        private const val REMOVE_ALL_EVENTS_COMMAND = 9004

        /**
         * Event names passed to RCTEventEmitter. Each is registered as a bubbling event under the
         * same string, so a JS prop such as onPlay receives it. stopPlayer, listenForAllEvents and
         * removeAllEvents have no name here, so those commands never report back.
         */
        private const val SET_PLAYSPACE_CONFIG_CALLBACK = "onSetPlayspaceConfig"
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
        private const val GET_STORY_POSITION_CALLBACK = "onGetStoryPosition"
        private const val SET_STORY_POSITION_CALLBACK = "onSetStoryPosition"
        private const val GET_STORY_ID_CALLBACK = "onGetStoryId"
        private const val GET_STORY_TIMELINE_CALLBACK = "onGetStoryTimeline"
        private const val GET_LAYOUT_CALLBACK = "onGetLayout"
        private const val SET_LAYOUT_CALLBACK = "onSetLayout"
        private const val SET_CTA_LABEL_CALLBACK = "onSetCtaLabel"
        private const val GET_STORY_METADATA_CALLBACK = "onGetStoryMetadata"
        private const val LISTEN_FOR_CALLBACK = "onListenFor"
        private const val LISTEN_FOR_MORE_CALLBACK = "onListenForMore"
        private const val REMOVE_CALLBACK = "onRemove"
        private const val ON_PLAYER_EVENT_CALLBACK = "onPlayerEvent"

        /**
         * Keys of the single-entry map built by invokeCallback: error carries a failure message
         * and result carries a success value, and one event never holds both.
         */
        private const val ERROR_KEY = "error"
        private const val RESULT_KEY = "result"

        /**
         * Keys of the structure React Native expects for each bubbling event registration.
         */
        private const val PHASED_REGISTRATION_NAMES = "phasedRegistrationNames"
        private const val BUBBLED = "bubbled"

        /**
         * Keys of each element map produced for the story metadata command; the duration key is
         * absent from a map whose story has no duration.
         */
        object StoryMetadataKeys {
            const val TITLE = "title"
            const val DURATION = "duration"
            const val CLICK_URL = "clickUrl"
        }
    }
    /**
     * Name the JavaScript side uses to look up this native component, so changing it breaks that
     * lookup.
     */
    override fun getName(): String {
        return "RCTPlayspacePlayer"
    }

    /**
     * The player is built with no attribute set; its settings arrive later through the
     * setPlayspaceConfig command rather than through view props.
     */
    override fun createViewInstance(reactContext: ThemedReactContext): PlayspacePlayer {
        val player = PlayspacePlayer(reactContext, null)
        // The lambda reads player.id each time an event fires, not when the view is created, so
        // the event goes to whatever tag the view holds at that moment.
        player.onPlayerEvent = {
            onPlayerEvent(it, player.id)
        }
        return player
    }

    /**
     * Pairs each JavaScript command name with the numeric id that receiveCommand later switches
     * on.
     */
    override fun getCommandsMap(): Map<String, Int> {
        return hashMapOf(
            SET_PLAYSPACE_CONFIG_METHOD to SET_PLAYSPACE_CONFIG_COMMAND,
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
            GET_STORY_POSITION_METHOD to GET_STORY_POSITION_COMMAND,
            SET_STORY_POSITION_METHOD to SET_STORY_POSITION_COMMAND,
            GET_STORY_ID_METHOD to GET_STORY_ID_COMMAND,
            GET_STORY_TIMELINE_METHOD to GET_STORY_TIMELINE_COMMAND,
            GET_LAYOUT_METHOD to GET_LAYOUT_COMMAND,
            SET_LAYOUT_METHOD to SET_LAYOUT_COMMAND,
            SET_CTA_LABEL_METHOD to SET_CTA_LABEL_COMMAND,
            GET_STORY_METADATA_METHOD to GET_STORY_METADATA_COMMAND,
            LISTEN_FOR_METHOD to LISTEN_FOR_COMMAND,
            LISTEN_FOR_MORE_METHOD to LISTEN_FOR_MORE_COMMAND,
            LISTEN_FOR_ALL_EVENTS_METHOD to LISTEN_FOR_ALL_EVENTS_COMMAND,
            REMOVE_METHOD to REMOVE_COMMAND,
            REMOVE_ALL_EVENTS_METHOD to REMOVE_ALL_EVENTS_COMMAND,
        )
    }

    /**
     * Registers each callback name as a bubbling event whose registration name equals the event
     * name. For example, onGetQuality becomes {phasedRegistrationNames: {bubbled:
     * "onGetQuality"}}, and JS receives it through an onGetQuality prop. An event emitted under a
     * name missing from this map does not reach a prop.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): MutableMap<String, Any> {
        return mutableMapOf<String, Any>().also {
            it[SET_PLAYSPACE_CONFIG_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, SET_PLAYSPACE_CONFIG_CALLBACK)
            )
            it[PLAY_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, PLAY_CALLBACK)
            )
            it[PAUSE_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, PAUSE_CALLBACK)
            )
            it[SET_VOLUME_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, SET_VOLUME_CALLBACK)
            )
            it[SET_QUALITY_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, SET_QUALITY_CALLBACK)
            )
            it[GET_QUALITY_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, GET_QUALITY_CALLBACK)
            )
            it[DISABLE_ADVERTISING_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, DISABLE_ADVERTISING_CALLBACK)
            )
            it[ENABLE_ADVERTISING_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, ENABLE_ADVERTISING_CALLBACK)
            )
            it[SET_MACROS_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, SET_MACROS_CALLBACK)
            )
            it[SET_PRE_ROLL_BREAK_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, SET_PRE_ROLL_BREAK_CALLBACK)
            )
            it[SET_POST_ROLL_BREAK_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, SET_POST_ROLL_BREAK_CALLBACK)
            )
            it[SET_POST_ROLL_BREAK_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, SET_POST_ROLL_BREAK_CALLBACK)
            )
            it[GET_STORY_POSITION_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, GET_STORY_POSITION_CALLBACK)
            )
            it[SET_STORY_POSITION_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, SET_STORY_POSITION_CALLBACK)
            )
            it[GET_STORY_ID_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, GET_STORY_ID_CALLBACK)
            )
            it[GET_STORY_TIMELINE_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, GET_STORY_TIMELINE_CALLBACK)
            )
            it[GET_LAYOUT_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, GET_LAYOUT_CALLBACK)
            )
            it[SET_LAYOUT_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, SET_LAYOUT_CALLBACK)
            )
            it[SET_CTA_LABEL_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, SET_CTA_LABEL_CALLBACK)
            )
            it[GET_STORY_METADATA_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, GET_STORY_METADATA_CALLBACK)
            )
            it[LISTEN_FOR_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, LISTEN_FOR_CALLBACK)
            )
            it[LISTEN_FOR_MORE_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, LISTEN_FOR_MORE_CALLBACK)
            )
            it[REMOVE_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, REMOVE_CALLBACK)
            )
            // Every player event type shares this one event name. The type is carried as the
            // single key inside the map built by onPlayerEvent.
            it[ON_PLAYER_EVENT_CALLBACK] = MapBuilder.of(
                PHASED_REGISTRATION_NAMES,
                MapBuilder.of(BUBBLED, ON_PLAYER_EVENT_CALLBACK)
            )
        }
    }

    /**
     * Arguments are read by position, and each command expects a fixed layout; for example,
     * setCtaLabel needs an int at 0 and a string at 1. Setters and playback calls report only
     * failures, so a successful play or setVolume sends no event. Getters send their value on
     * success and an error on failure, both under the same event name.
     */
    override fun receiveCommand(root: PlayspacePlayer, commandId: String?, args: ReadableArray?) {
        super.receiveCommand(root, commandId, args)
        // With no argument array the command is dropped entirely, including commands such as
        // stopPlayer and play that read nothing from it. The JS side must therefore always pass an
        // array, even an empty one.
        args ?: return
        // The id arrives as a string and is parsed to Int so it can match the constants; an id not
        // listed in a branch has no effect.
        when (commandId?.toInt()) {
            SET_PLAYSPACE_CONFIG_COMMAND -> {
                try {
                    // The config arrives as a JSON string at position 0. Unknown keys are skipped
                    // rather than failing the decode, so JSON with extra fields still yields a
                    // config. A missing string, malformed JSON or a failed decode lands in the
                    // catch.
                    val config = Json { ignoreUnknownKeys = true }.decodeFromString<PlayspaceConfig>(args.getString(0)!!)
                    // Stamps a fixed React Native SDK version into the app settings before the
                    // player sees the config, so every config set through this bridge carries it.
                    config._appSettings.reactNativeSdkVersion = "2.4.4"
                    // Assigning config hands the decoded settings to the player; true is sent as
                    // the result only after this assignment returns.
                    root.config = config
                    invokeCallback(root.id, SET_PLAYSPACE_CONFIG_CALLBACK, null, true)
                } catch (e: Exception) {
                    // Falls back to toString so an error event is sent even for an exception
                    // without a message, since invokeCallback emits nothing when error and result
                    // are both null.
                    invokeCallback(root.id, SET_PLAYSPACE_CONFIG_CALLBACK, e.message ?: e.toString(), null)
                }
            }
            // stopPlayer takes no listener and has no callback name, so it reports neither success
            // nor failure.
            STOP_PLAYER_COMMAND -> root.stopPlayer()
            // play and pause report only through onException; a successful call sends no event.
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
            SET_VOLUME_COMMAND -> {
                try {
                    // JS numbers arrive as double and are narrowed to Float for the player. The
                    // catch covers a missing or non-numeric argument at position 0 as well as
                    // anything thrown by the call itself.
                    root.setVolume(args.getDouble(0).toFloat(), object : SetVolumeListener {
                        override fun onException(exception: BaseAPIException) {
                            invokeCallback(root.id, SET_VOLUME_CALLBACK, exception.message, null)
                        }
                    })
                } catch (e: Exception) {
                    invokeCallback(root.id, SET_VOLUME_CALLBACK, e.message, null)
                }
            }
            SET_QUALITY_COMMAND -> {
                try {
                    // Quality comes from JS as an int and is converted with VideoQuality.fromInt.
                    // Anything thrown while reading or converting it is reported through
                    // onSetQuality.
                    root.setQuality(VideoQuality.fromInt(args.getInt(0)), object : SetQualityListener {
                        override fun onException(exception: BaseAPIException) {
                            invokeCallback(root.id, SET_QUALITY_CALLBACK, exception.message, null)
                        }
                    })
                } catch (e: Exception) {
                    invokeCallback(root.id, SET_QUALITY_CALLBACK, e.message, null)
                }
            }
            GET_QUALITY_COMMAND -> {
                root.getQuality(object : GetQualityListener {
                    // Sends videoQuality.value as the result. invokeCallback forwards it only if
                    // its runtime type is Boolean, Int, Double, String, ReadableArray or
                    // ReadableMap.
                    override fun onResult(videoQuality: VideoQuality) {
                        invokeCallback(root.id, GET_QUALITY_CALLBACK, null, videoQuality.value)
                    }

                    override fun onException(exception: BaseAPIException) {
                        invokeCallback(root.id, GET_QUALITY_CALLBACK, exception.message, null)
                    }
                })
            }
            // The advertising toggles take no arguments and, like play, report only failures.
            DISABLE_ADVERTISING_COMMAND -> {
                root.disableAdvertising(object : DisableAdvertisingListener {
                    override fun onException(exception: BaseAPIException) {
                        invokeCallback(root.id, DISABLE_ADVERTISING_CALLBACK, exception.message, null)
                    }
                })
            }
            ENABLE_ADVERTISING_COMMAND -> {
                root.enableAdvertising(object : EnableAdvertisingListener {
                    override fun onException(exception: BaseAPIException) {
                        invokeCallback(root.id, ENABLE_ADVERTISING_CALLBACK, exception.message, null)
                    }
                })
            }
            SET_MACROS_COMMAND -> {
                try {
                    // Macros arrive as a JSON object string. JSONObject throws on malformed text,
                    // and the catch reports that through onSetMacros with a toString fallback.
                    root.setMacros(JSONObject(args.getString(0)!!), object : SetMacrosListener {
                        override fun onException(exception: BaseAPIException) {
                            invokeCallback(root.id, SET_MACROS_CALLBACK, exception.message, null)
                        }
                    })
                } catch (e: Exception) {
                    invokeCallback(root.id, SET_MACROS_CALLBACK, e.message ?: e.toString(), null)
                }
            }
            // Pre- and post-roll breaks each take one int at position 0. Read errors and
            // exceptions thrown by the call go to the matching callback, and success is silent.
            SET_PRE_ROLL_BREAK_COMMAND -> {
                try {
                    root.setPreRollBreak(args.getInt(0), object : SetPreRollBreakListener {
                        override fun onException(exception: BaseAPIException) {
                            invokeCallback(root.id, SET_PRE_ROLL_BREAK_CALLBACK, exception.message, null)
                        }
                    })
                } catch (e: Exception) {
                    invokeCallback(root.id, SET_PRE_ROLL_BREAK_CALLBACK, e.message, null)
                }
            }
            SET_POST_ROLL_BREAK_COMMAND -> {
                try {
                    root.setPostRollBreak(args.getInt(0), object : SetPostRollBreakListener {
                        override fun onException(exception: BaseAPIException) {
                            invokeCallback(root.id, SET_POST_ROLL_BREAK_CALLBACK, exception.message, null)
                        }
                    })
                } catch (e: Exception) {
                    invokeCallback(root.id, SET_POST_ROLL_BREAK_CALLBACK, e.message, null)
                }
            }
            // Success and failure share one event name here, so JS tells them apart by whether
            // result or error is present. The Int position is written with putInt.
            GET_STORY_POSITION_COMMAND -> {
                root.getStoryPosition(object : GetStoryPositionListener {
                    override fun onResult(currentStoryPosition: Int) {
                        invokeCallback(root.id, GET_STORY_POSITION_CALLBACK, null, currentStoryPosition)
                    }

                    override fun onException(exception: PlayspaceAPIException) {
                        invokeCallback(root.id, GET_STORY_POSITION_CALLBACK, exception.message, null)
                    }
                })
            }
            // Takes the target position as an int at position 0. Only failures are reported,
            // either from reading the argument or from the player's listener.
            SET_STORY_POSITION_COMMAND -> {
                try {
                    root.setStoryPosition(args.getInt(0), object : SetStoryPositionListener {
                        override fun onException(exception: PlayspaceAPIException) {
                            invokeCallback(root.id, SET_STORY_POSITION_CALLBACK, exception.message, null)
                        }
                    })
                } catch (e: Exception) {
                    invokeCallback(root.id, SET_STORY_POSITION_CALLBACK, e.message, null)
                }
            }
            // The story id goes back as a String under result.
            GET_STORY_ID_COMMAND -> {
                root.getStoryId(object : GetStoryIdListener {
                    override fun onResult(storyId: String) {
                        invokeCallback(root.id, GET_STORY_ID_CALLBACK, null, storyId)
                    }

                    override fun onException(exception: PlayspaceAPIException) {
                        invokeCallback(root.id, GET_STORY_ID_CALLBACK, exception.message, null)
                    }
                })
            }
            GET_STORY_TIMELINE_COMMAND -> {
                root.getStoryTimeline(object : GetStoryTimelineListener {
                    override fun onResult(storyTimeline: List<Int>) {
                        // Copies the timeline into a React array in the same order; for example,
                        // [0, 12, 40] arrives in JS as [0, 12, 40]. An empty list still sends an
                        // event carrying an empty array.
                        val storyTimelineArray = Arguments.createArray()
                        for (i in storyTimeline.indices) {
                            storyTimelineArray.pushInt(storyTimeline[i])
                        }
                        invokeCallback(root.id, GET_STORY_TIMELINE_CALLBACK, null, storyTimelineArray)
                    }

                    override fun onException(exception: PlayspaceAPIException) {
                        invokeCallback(root.id, GET_STORY_TIMELINE_CALLBACK, exception.message, null)
                    }
                })
            }
            GET_LAYOUT_COMMAND -> {
                root.getLayout(object : GetLayoutListener {
                    // Like getQuality, layout.value reaches JS only if its runtime type is one
                    // that invokeCallback handles.
                    override fun onResult(layout: StoryLayout) {
                        invokeCallback(
                            root.id,
                            GET_LAYOUT_CALLBACK,
                            null,
                            layout.value
                        )
                    }

                    override fun onException(exception: PlayspaceAPIException) {
                        invokeCallback(root.id, GET_LAYOUT_CALLBACK, exception.message, null)
                    }
                })
            }
            // The layout arrives as an int converted by StoryLayout.fromInt. Failures from
            // reading, converting or the call itself go to onSetLayout.
            SET_LAYOUT_COMMAND -> {
                try {
                    root.setLayout(
                        StoryLayout.fromInt(args.getInt(0)),
                        object : SetLayoutListener {
                            override fun onException(exception: PlayspaceAPIException) {
                                invokeCallback(root.id, SET_LAYOUT_CALLBACK, exception.message, null)
                            }
                        })
                } catch (e: Exception) {
                    invokeCallback(root.id, SET_LAYOUT_CALLBACK, e.message, null)
                }

            }
            SET_CTA_LABEL_COMMAND -> {
                try {
                    // The int at position 0 and the string at position 1 go to the player
                    // unchanged. A null string throws at the non-null assertion and is reported
                    // with a toString fallback.
                    root.setCtaLabel(args.getInt(0), args.getString(1)!!, object : SetCtaLabelListener {
                        override fun onException(exception: PlayspaceAPIException) {
                            invokeCallback(root.id, SET_CTA_LABEL_CALLBACK, exception.message, null)
                        }
                    })
                } catch (e: Exception) {
                    invokeCallback(root.id, SET_CTA_LABEL_CALLBACK, e.message ?: e.toString(), null)
                }
            }
            // Builds one map per metadata entry and sends them all as a single array in list
            // order. An empty list sends an empty array.
            GET_STORY_METADATA_COMMAND -> {
                root.getStoryMetadata(object : GetStoryMetadataListener {
                    override fun onResult(storyMetadata: List<StoryMetadata>) {
                        val storyMetadataArray = Arguments.createArray()
                        for (i in storyMetadata.indices) {
                            val map = Arguments.createMap()
                            // Destructures the first three components of each entry as title,
                            // duration and clickUrl.
                            val (title, duration, clickUrl) = storyMetadata[i]
                            map.putString(StoryMetadataKeys.TITLE, title)
                            // Because duration is nullable, a null duration leaves the key out of
                            // the map entirely. For example, an entry with title "A", no duration
                            // and clickUrl "u" arrives as {title: "A", clickUrl: "u"}.
                            if (duration != null) {
                                map.putInt(StoryMetadataKeys.DURATION, duration)
                            }
                            map.putString(StoryMetadataKeys.CLICK_URL, clickUrl)
                            storyMetadataArray.pushMap(map)
                        }
                        invokeCallback(root.id, GET_STORY_METADATA_CALLBACK, null, storyMetadataArray)
                    }

                    override fun onException(exception: PlayspaceAPIException) {
                        invokeCallback(root.id, GET_STORY_METADATA_CALLBACK, exception.message, null)
                    }
                })
            }
            // An event type name at position 0 is converted by EventType.fromString, and the
            // boolean at position 1 is passed straight through. Success sends no event, and
            // failures go to onListenFor.
            LISTEN_FOR_COMMAND -> {
                try {
                    root.listenFor(EventType.fromString(args.getString(0)!!), args.getBoolean(1))
                } catch (e: Exception) {
                    invokeCallback(root.id, LISTEN_FOR_CALLBACK, e.message ?: e.toString(), null)
                }
            }
            LISTEN_FOR_MORE_COMMAND -> {
                try {
                    val eventTypes = mutableListOf<EventType>()
                    // Every name in the array at position 0 is converted before any registration
                    // happens. If one conversion throws, listenForMore is never called and none of
                    // the types are registered. An empty array passes an empty list.
                    for (i in 0 until args.getArray(0).size()) {
                        eventTypes.add(EventType.fromString(args.getArray(0).getString(i)!!))
                    }
                    root.listenForMore(eventTypes)
                } catch (e: Exception) {
                    invokeCallback(root.id, LISTEN_FOR_MORE_CALLBACK, e.message ?: e.toString(), null)
                }
            }
            // listenForAllEvents and removeAllEvents take no arguments and have no callback name,
            // so they report nothing.
            LISTEN_FOR_ALL_EVENTS_COMMAND -> {
                root.listenForAllEvents()
            }
            // Takes one event type name at position 0. Read or conversion failures go to onRemove.
            REMOVE_COMMAND -> {
                try {
                    root.remove(EventType.fromString(args.getString(0)!!))
                } catch (e: Exception) {
                    invokeCallback(root.id, REMOVE_CALLBACK, e.message ?: e.toString(), null)
                }
            }
            REMOVE_ALL_EVENTS_COMMAND -> {
                root.removeAllEvents()
            }
        }
    }

    /**
     * Builds a single-key map and emits it to the view with the given id under functionName. A
     * non-null error wins and the result is ignored. Otherwise the result's runtime type picks the
     * put method: 3 gives {result: 3} and true gives {result: true}. If error is null and the
     * result is null or another type, such as a Long or Float, nothing is emitted.
     */
    private fun invokeCallback(viewId: Int, functionName: String, error: String?, result: Any?) {
        val map = Arguments.createMap()
        // Checked first so that an event never carries both keys.
        if (error != null) {
            map.putString(ERROR_KEY, error)
            context.getJSModule(RCTEventEmitter::class.java)
                .receiveEvent(viewId, functionName, map)
        } else if (result is Boolean) {
            map.putBoolean(RESULT_KEY, result)
            context.getJSModule(RCTEventEmitter::class.java)
                .receiveEvent(viewId, functionName, map)
        } else if (result is Int) {
            map.putInt(RESULT_KEY, result)
            context.getJSModule(RCTEventEmitter::class.java)
                .receiveEvent(viewId, functionName, map)
        } else if (result is Double) {
            map.putDouble(RESULT_KEY, result)
            context.getJSModule(RCTEventEmitter::class.java)
                .receiveEvent(viewId, functionName, map)
        } else if (result is ReadableArray) {
            map.putArray(RESULT_KEY, result)
            context.getJSModule(RCTEventEmitter::class.java)
                .receiveEvent(viewId, functionName, map)
        } else if (result is ReadableMap) {
            map.putMap(RESULT_KEY, result)
            context.getJSModule(RCTEventEmitter::class.java)
                .receiveEvent(viewId, functionName, map)
        } else if (result is String) {
            map.putString(RESULT_KEY, result)
            context.getJSModule(RCTEventEmitter::class.java)
                .receiveEvent(viewId, functionName, map)
        }
    }

    /**
     * Turns one player event into a single onPlayerEvent emission. The emitted map has one key,
     * the event type's value, which points to the converted payload. For a type whose value is "v"
     * and a payload {k: 1}, JS receives {v: {k: 1}} on the view that raised it.
     */
    private fun onPlayerEvent(event: PlayerEvent, viewId: Int) {
        val (type, payload) = event
        val map = Arguments.createMap()
        // makeNativeMap copies the payload into a native map so it can be nested under the type
        // key.
        val payloadMap = Arguments.makeNativeMap(payload)
        map.putMap(type.value, payloadMap)
        context.getJSModule(RCTEventEmitter::class.java)
            .receiveEvent(viewId, ON_PLAYER_EVENT_CALLBACK, map)
    }

}
