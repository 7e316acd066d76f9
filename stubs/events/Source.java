// Stand-in for an event source of Firebase components (not served; disguised name): keeps its
// listeners.
package events;

import java.util.ArrayList;
import java.util.List;

public class Source {
    public final List<Event.Listener> listeners = new ArrayList<>();

    public void addListener(Event.Listener listener) {
        listeners.add(listener);
    }
}
