/*
 * Stand-in for the Connatix player SDK's StoryMetadata: what a Playspace player tells about one of
 * its stories.
 */
package com.cnx.connatixplayersdk.external;

public final class StoryMetadata {

    private final String title;
    private final Integer duration;
    private final String clickUrl;

    public StoryMetadata(String title, Integer duration, String clickUrl) {
        this.title = title;
        this.duration = duration;
        this.clickUrl = clickUrl;
    }

    public String component1() {
        return title;
    }

    public Integer component2() {
        return duration;
    }

    public String component3() {
        return clickUrl;
    }
}
