package com.dalviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cnx.connatixplayersdk.external.ElementsPlayer;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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
        send("setElementsConfig", PlayerViewManagersTest.ELEMENTS_CONFIG);
    }

    private void send(String command, Object... args) {
        host.send(manager, player, command, args);
    }

    @Test
    public void gettersAnswerWithTheCurrentVideo() {
        assertEquals("2.4.4", player.getConfig().get_appSettings().getReactNativeSdkVersion());
        send("setVideoIndex", 1);
        send("getVideoIndex");
        assertEquals(1, host.last("onGetVideoIndex").getInt("result"));
        send("getVideoDetails");
        ReadableMap details = host.last("onGetVideoDetails").getMap("result");
        assertEquals("v2", details.getString("id"));
        assertEquals("Two", details.getString("title"));
        assertEquals("The second", details.getString("description"));
        assertEquals("https://v/2", details.getString("url"));
        assertEquals(60.0, details.getDouble("duration"), 0);
        assertEquals("b", details.getArray("keywords").getString(1));

        send("play");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        send("getVideoCurrentPosition");
        assertEquals(3.0, host.last("onGetVideoCurrentPosition").getDouble("result"), 0);
        send("getVideoDuration");
        assertEquals(60.0, host.last("onGetVideoDuration").getDouble("result"), 0);
        send("setVideoIndex", 2);
        assertEquals("No video at index 2", host.last("onSetVideoIndex").getString("error"));

        send("getAvailableQualities");
        assertEquals(240, host.last("onGetAvailableQualities").getArray("result").getInt(0));
        send("setQuality", 480);
        send("setAutoQuality");
        send("getQuality");
        assertEquals(0, host.last("onGetQuality").getInt("result"));
    }

    @Test
    public void subtitlesAreListedAndChosenByTheirJson() {
        send("setVideoIndex", 1);
        send("getSubtitles");
        ReadableArray tracks = host.last("onGetSubtitles").getArray("result");
        assertEquals(2, tracks.size());
        assertEquals("en.vtt", tracks.getMap(0).getString("file"));
        assertEquals(1, tracks.getMap(0).getInt("type"));
        assertEquals("en", tracks.getMap(0).getString("code"));
        assertFalse(tracks.getMap(1).hasKey("type"));

        send("listenFor", "subtitlesChange", true);
        send("setSubtitle", "{\"file\":\"en.vtt\",\"language\":\"en\",\"extra\":1}");
        assertEquals("en", host.last("onPlayerEvent").getMap("subtitlesChange").getString("language"));
        send("toggleSubtitles", true);
        assertTrue(host.last("onPlayerEvent").getMap("subtitlesChange").getBoolean("visible"));
        send("setSubtitle", "{\"file\":\"de.vtt\"}");
        assertEquals("No subtitle track de.vtt", host.last("onSetSubtitle").getString("error"));
        send("setSubtitle", "not json");
        assertTrue(host.last("onSetSubtitle").hasKey("error"));
    }
}
