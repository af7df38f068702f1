/*
 * Start: the React Native video player view managers in their host. Makes the React context,
 * creates each manager and its player view, sends a config and a few commands (one with a bad
 * argument), and prints the events that come back.
 * Run: mvn -q -B test -Dtest=host.StartReactNativeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import com.cnx.connatixplayersdk.external.ElementsPlayer;
import com.cnx.connatixplayersdk.external.PlayspacePlayer;
import com.dalviren.ElementsPlayerViewManager;
import com.dalviren.PlayspacePlayerViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartReactNativeExample {

    @Test
    public void start() {
        ReactHost host = new ReactHost();

        ElementsPlayerViewManager elements = new ElementsPlayerViewManager(host.context);
        ElementsPlayer video = host.createView(elements);
        host.send(elements, video, "setElementsConfig", "{\"playerId\":\"p1\",\"customerId\":\"c1\","
                + "\"videos\":[{\"id\":\"v1\",\"title\":\"Harbour\",\"duration\":42.5,\"keywords\":[\"sea\"]}]}");
        host.send(elements, video, "listenForAllEvents");
        host.send(elements, video, "play");
        host.send(elements, video, "setVolume", 0.5);
        host.send(elements, video, "setVolume", "loud");
        host.send(elements, video, "getVideoDetails");

        PlayspacePlayerViewManager playspace = new PlayspacePlayerViewManager(host.context);
        PlayspacePlayer stories = host.createView(playspace);
        host.send(playspace, stories, "setPlayspaceConfig", "{\"playerId\":\"p2\",\"customerId\":\"c1\","
                + "\"stories\":[{\"id\":\"s1\",\"title\":\"One\",\"duration\":10},{\"id\":\"s2\",\"duration\":20}]}");
        host.send(playspace, stories, "listenFor", "storyChange", true);
        host.send(playspace, stories, "setStoryPosition", 1);
        host.send(playspace, stories, "getStoryId");
        host.send(playspace, stories, "listenFor", "rewind", true);

        System.out.println("Events from " + elements.getName() + " (tag 1) and " + playspace.getName() + " (tag 2):");
        for (ReactHost.Event event : host.events) {
            System.out.println(event);
        }
    }
}
