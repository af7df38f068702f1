/*
 * Host stand-in: the part of a React Native host that drives native view managers. It makes the
 * React context and serves its RCTEventEmitter, creates each manager's view under a React tag,
 * sends commands by name through the manager's command map (as JS does), and records the events
 * that come back. As in React Native, an event under a name no manager registered never reaches JS:
 * here it fails.
 */
package host;

import android.app.Application;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReactHost {

    public record Event(int tag, String name, ReadableMap body) {
        @Override
        public String toString() {
            return tag + " " + name + " " + body;
        }
    }

    public final ReactApplicationContext context;
    public final List<Event> events = new ArrayList<>();
    private final ThemedReactContext themedContext;
    private final Set<String> registeredEvents = new HashSet<>();
    private int nextTag = 1;

    public ReactHost() {
        Application application = RuntimeEnvironment.getApplication();
        context = new ReactApplicationContext(application);
        themedContext = new ThemedReactContext(application);
        context.registerJSModule(RCTEventEmitter.class, (tag, name, body) -> {
            if (!registeredEvents.contains(name)) {
                throw new IllegalStateException("Event " + name + " is not registered by any view manager");
            }
            events.add(new Event(tag, name, body));
        });
    }

    public <T extends View> T createView(SimpleViewManager<T> manager) {
        registeredEvents.addAll(manager.getExportedCustomBubblingEventTypeConstants().keySet());
        return manager.createView(nextTag++, themedContext);
    }

    public <T extends View> void send(SimpleViewManager<T> manager, T view, String command, Object... args) {
        Integer id = manager.getCommandsMap().get(command);
        if (id == null) {
            throw new IllegalArgumentException(manager.getName() + " has no command " + command);
        }
        manager.receiveCommand(view, String.valueOf(id), JavaOnlyArray.of(args));
    }

    // The last event, which tests expect to be the given one
    public ReadableMap last(String name) {
        if (events.isEmpty()) {
            throw new AssertionError("No event, expected " + name);
        }
        Event event = events.get(events.size() - 1);
        if (!event.name().equals(name)) {
            throw new AssertionError("Last event is " + event + ", expected " + name);
        }
        return event.body();
    }
}
