/*
 * Stand-in for the Connatix player SDK's StoryLayout: how a Playspace player lays out its stories.
 * The bridge passes it as its int value.
 */
package com.cnx.connatixplayersdk.external;

public enum StoryLayout {
    FULL(0), CARD(1);

    private final int value;

    StoryLayout(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static StoryLayout fromInt(int value) {
        if (value < 0 || value >= values().length) {
            throw new IllegalArgumentException("Unknown story layout " + value);
        }
        return values()[value];
    }
}
