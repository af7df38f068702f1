/*
 * Stand-in for the Connatix player SDK's EventType: the player events a host can listen for, by
 * the name the bridge uses.
 */
package com.cnx.connatixplayersdk.external;

public enum EventType {
    PLAY("play"),
    PAUSE("pause"),
    AD_START("adStart"),
    VOLUME_CHANGE("volumeChange"),
    QUALITY_CHANGE("qualityChange"),
    VIDEO_CHANGE("videoChange"),
    FULLSCREEN_CHANGE("fullscreenChange"),
    SUBTITLES_CHANGE("subtitlesChange"),
    STORY_CHANGE("storyChange"),
    LAYOUT_CHANGE("layoutChange");

    private final String value;

    EventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static EventType fromString(String value) {
        for (EventType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown event type " + value);
    }
}
