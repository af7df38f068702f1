/*
 * Checks the getter commands of the Elements view manager against the shared Elements config.
 * Before each test the player view is created through ReactHost and the config is sent. Commands
 * are then sent by name, and each answer is read from the last event recorded under the matching
 * on-prefixed name.
 */
package com.dalviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cnx.connatixplayersdk.external.ElementsPlayer;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.ReactHost;

@RunWith(RobolectricTestRunner.class)
public class ElementsPlayerViewManagerTest {

    private final ReactHost host = new ReactHost();
    private ElementsPlayerViewManager manager;
    private ElementsPlayer player;

    @Before
    public void createPlayer() {
        manager = new ElementsPlayerViewManager(host.context);
        player = host.createView(manager);
        // Sent before every test because the getters answer from the configured video list.
        send("setElementsConfig", PlayerViewManagersTest.ELEMENTS_CONFIG);
    }

    private void send(String command, Object... args) {
        host.send(manager, player, command, args);
    }

    @Test
    public void gettersAnswerWithTheCurrentVideo() {
        assertEquals("2.4.4", player.getConfig().get_appSettings().getReactNativeSdkVersion());
        // Index 1 selects the second video of ELEMENTS_CONFIG, so every detail comes from that
        // entry: id v2, duration 60 and keywords a and b.
        send("setVideoIndex", 1);
        send("getVideoDetails");
        ReadableMap details = host.last("onGetVideoDetails").getMap("result");
        assertEquals("v2", details.getString("id"));
        assertEquals("Two", details.getString("title"));
        assertEquals("The second", details.getString("description"));
        assertEquals("https://v/2", details.getString("url"));
        assertEquals(60.0, details.getDouble("duration"), 0);
        assertEquals("b", details.getArray("keywords").getString(1));

        send("getSubtitles");
        ReadableArray tracks = host.last("onGetSubtitles").getArray("result");
        // The first track has kind CAPTIONS and language en; the kind is answered as type 1 and
        // the language as code.
        assertEquals("en.vtt", tracks.getMap(0).getString("file"));
        assertEquals(1, tracks.getMap(0).getInt("type"));
        assertEquals("en", tracks.getMap(0).getString("code"));
        // a track with no kind has no "type"
        assertFalse(tracks.getMap(1).hasKey("type"));
    }
}
