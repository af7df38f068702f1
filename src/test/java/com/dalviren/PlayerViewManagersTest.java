/*
 * Every test runs twice, once per view manager, with the kind string choosing the manager, the
 * config JSON and the config command and event names. Each run builds a fresh ReactHost and player
 * view and sends commands by name through host.send. It reads answers from the last event recorded
 * under an on-prefixed name, or from onPlayerEvent's map keyed by event type for player events.
 */
package com.dalviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.List;

import host.ReactHost;

// The commands both view managers share, sent as the React Native host sends them
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerViewManagersTest {

    /**
     * Two videos: the second carries a description, url, keywords and two subtitles, one of them
     * without a kind, for the getter tests.
     */
    static final String ELEMENTS_CONFIG = "{\"playerId\":\"p1\",\"customerId\":\"c1\",\"videos\":[{\"id\":\"v1\",\"title\":\"One\","
            + "\"duration\":30},{\"id\":\"v2\",\"title\":\"Two\",\"description\":\"The second\",\"duration\":60,\"url\":\"https://v/2\","
            + "\"keywords\":[\"a\",\"b\"],\"subtitles\":[{\"file\":\"en.vtt\",\"kind\":\"CAPTIONS\",\"language\":\"en\"},{\"file\":\"fr.vtt\"}]}]}";
    /**
     * Three stories: s1 has a duration and clickUrl, s2 only a title, and s3 only a duration;
     * those gaps feed the absent-key checks.
     */
    static final String PLAYSPACE_CONFIG = "{\"playerId\":\"p2\",\"customerId\":\"c1\",\"stories\":[{\"id\":\"s1\",\"title\":\"One\","
            + "\"duration\":10,\"clickUrl\":\"https://s/1\"},{\"id\":\"s2\",\"title\":\"Two\"},{\"id\":\"s3\",\"duration\":5}]}";

    @Parameters(name = "{0}")
    public static List<Object[]> managers() {
        // The single parameter serves both as the test name suffix through {0} and as the kind
        // inside the command names.
        return List.of(new Object[] {"Elements"}, new Object[] {"Playspace"});
    }

    private final String kind;
    private final ReactHost host = new ReactHost();
    private SimpleViewManager<View> manager;
    private View player;

    public PlayerViewManagersTest(String kind) {
        this.kind = kind;
    }

    @Before
    @SuppressWarnings("unchecked")
    public void createPlayer() {
        // Cast through SimpleViewManager<?> so either manager, whatever its own view type, can be
        // held as SimpleViewManager<View>.
        manager = (SimpleViewManager<View>) (SimpleViewManager<?>) (kind.equals("Elements")
                ? new ElementsPlayerViewManager(host.context) : new PlayspacePlayerViewManager(host.context));
        player = host.createView(manager);
    }

    private void send(String command, Object... args) {
        host.send(manager, player, command, args);
    }

    private void setConfig() {
        setConfig(kind.equals("Elements") ? ELEMENTS_CONFIG : PLAYSPACE_CONFIG);
    }

    private void setConfig(String json) {
        // For example setElementsConfig or setPlayspaceConfig, answered on onSetElementsConfig or
        // onSetPlayspaceConfig.
        send("set" + kind + "Config", json);
    }

    private ReadableMap playerEvent(String type) {
        // Player events share the single onPlayerEvent name, and its map holds the payload under
        // the event's type, such as play or volumeChange.
        return host.last("onPlayerEvent").getMap(type);
    }

    @Test
    public void configAnswersTrueAndABadOneAnError() {
        setConfig();
        assertTrue(host.last("onSet" + kind + "Config").getBoolean("result"));
        // The first recorded event is the config answer, tagged with the player view's id, so
        // answers are tied to the view that was sent the command.
        assertEquals(player.getId(), host.events.get(0).tag());

        // Truncated JSON: the answer carries an error key where a valid config carries result.
        setConfig("{\"playerId\":");
        assertTrue(host.last("onSet" + kind + "Config").hasKey("error"));
    }

    @Test
    public void playPauseVolumeAndQualityRoundTrip() {
        // Before any config has been set, play answers with an error rather than acting.
        send("play");
        assertTrue(host.last("onPlay").hasKey("error"));
        setConfig();
        // Needed before play and the other commands are echoed as onPlayerEvent.
        send("listenForAllEvents");

        send("play");
        assertTrue(playerEvent("play").hasKey("position"));
        send("pause");
        assertTrue(playerEvent("pause").hasKey("position"));
        send("setVolume", 0.25);
        assertEquals(0.25, playerEvent("volumeChange").getDouble("volume"), 0);
        // A volume that is not a number is rejected with an error on onSetVolume.
        send("setVolume", "loud");
        assertTrue(host.last("onSetVolume").hasKey("error"));

        // The quality 720 comes back twice, as a qualityChange event and as getQuality's result.
        send("setQuality", 720);
        assertEquals(720, playerEvent("qualityChange").getInt("quality"));
        send("getQuality");
        assertEquals(720, host.last("onGetQuality").getInt("result"));
    }

    @Test
    public void listenedEventArrivesAsOnPlayerEvent() {
        setConfig();
        send("listenFor", "play", false);
        send("play");
        assertTrue(playerEvent("play").hasKey("position"));
        // The player event carries the player's id as its tag, just as the config answer does.
        assertEquals(player.getId(), host.events.get(host.events.size() - 1).tag());
    }

    @Test
    public void unknownEventNameAnswersAnError() {
        setConfig();
        // rewind is not a known event name, so both listenFor and remove answer with errors.
        send("listenFor", "rewind", true);
        assertTrue(host.last("onListenFor").hasKey("error"));
        send("remove", "rewind");
        assertTrue(host.last("onRemove").hasKey("error"));

        // One bad name and none of the list is listened for
        send("listenForMore", JavaOnlyArray.of("play", "rewind"));
        assertTrue(host.last("onListenForMore").hasKey("error"));
        // play is valid on its own, yet it produces no onPlayerEvent here, so the last recorded
        // event is still the listenForMore error.
        send("play");
        assertEquals("onListenForMore", host.events.get(host.events.size() - 1).name());
    }
}
