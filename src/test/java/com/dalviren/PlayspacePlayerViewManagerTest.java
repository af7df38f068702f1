package com.dalviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cnx.connatixplayersdk.external.PlayspacePlayer;
import com.facebook.react.bridge.ReadableArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.ReactHost;

@RunWith(RobolectricTestRunner.class)
public class PlayspacePlayerViewManagerTest {

    private final ReactHost host = new ReactHost();
    private PlayspacePlayerViewManager manager;
    private PlayspacePlayer player;

    @Before
    public void createPlayer() {
        manager = new PlayspacePlayerViewManager(host.context);
        player = host.createView(manager);
        send("setPlayspaceConfig", PlayerViewManagersTest.PLAYSPACE_CONFIG);
    }

    private void send(String command, Object... args) {
        host.send(manager, player, command, args);
    }

    @Test
    public void gettersAnswerWithTheCurrentStory() {
        assertEquals("2.4.4", player.getConfig().get_appSettings().getReactNativeSdkVersion());
        send("getStoryPosition");
        assertEquals(0, host.last("onGetStoryPosition").getInt("result"));
        send("setStoryPosition", 2);
        send("getStoryPosition");
        assertEquals(2, host.last("onGetStoryPosition").getInt("result"));
        send("getStoryId");
        assertEquals("s3", host.last("onGetStoryId").getString("result"));
        send("setStoryPosition", 3);
        assertEquals("No story at position 3", host.last("onSetStoryPosition").getString("error"));

        send("getStoryTimeline");
        ReadableArray timeline = host.last("onGetStoryTimeline").getArray("result");
        assertEquals("[10, 0, 5]", timeline.toString());
        send("getStoryMetadata");
        ReadableArray metadata = host.last("onGetStoryMetadata").getArray("result");
        assertEquals(3, metadata.size());
        assertEquals("https://s/1", metadata.getMap(0).getString("clickUrl"));
        assertEquals("Two", metadata.getMap(1).getString("title"));
        assertFalse(metadata.getMap(1).hasKey("duration"));
    }

    @Test
    public void layoutAndCtaLabelAreSet() {
        send("setLayout", 1);
        send("getLayout");
        assertEquals(1, host.last("onGetLayout").getInt("result"));
        send("setLayout", 7);
        assertEquals("Unknown story layout 7", host.last("onSetLayout").getString("error"));

        int heard = host.events.size();
        send("setCtaLabel", 1, "Read more");
        assertEquals(heard, host.events.size());
        send("setCtaLabel", 9, "Read more");
        assertEquals("No story at position 9", host.last("onSetCtaLabel").getString("error"));
    }
}
