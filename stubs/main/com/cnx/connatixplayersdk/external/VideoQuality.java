/*
 * Stand-in for the Connatix player SDK's VideoQuality: a rendition height the player can play, or
 * AUTO (chosen by the player). The bridge passes it as its int value.
 */
package com.cnx.connatixplayersdk.external;

public enum VideoQuality {
    AUTO(0), P240(240), P360(360), P480(480), P720(720), P1080(1080);

    private final int value;

    VideoQuality(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static VideoQuality fromInt(int value) {
        for (VideoQuality quality : values()) {
            if (quality.value == value) {
                return quality;
            }
        }
        throw new IllegalArgumentException("Unknown video quality " + value);
    }
}
