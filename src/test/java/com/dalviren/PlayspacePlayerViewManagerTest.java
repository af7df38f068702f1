/*
 * Checks the Playspace view manager's story getters against the shared Playspace config, which is
 * sent before each test. Commands go through ReactHost by name, and answers are read from the last
 * matching on-prefixed event.
 */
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
        // Position 2 is the third story of PLAYSPACE_CONFIG, so getStoryId answers s3.
        send("setStoryPosition", 2);
        send("getStoryId");
        assertEquals("s3", host.last("onGetStoryId").getString("result"));

        send("getStoryMetadata");
        // The metadata covers all three stories whatever the current position; the first keeps its
        // clickUrl and its duration of 10.
        ReadableArray metadata = host.last("onGetStoryMetadata").getArray("result");
        assertEquals(3, metadata.size());
        assertEquals("https://s/1", metadata.getMap(0).getString("clickUrl"));
        assertEquals(10, metadata.getMap(0).getInt("duration"));
        assertEquals("Two", metadata.getMap(1).getString("title"));
        // a story with no duration has no "duration"
        assertFalse(metadata.getMap(1).hasKey("duration"));
    }
}
