// Stand-in for a Play services event tracker (disguised name) that app/callbacks/CallbackDispatcher
// tells about sources; not used by the app's jobs. Keeps the sources it was told about.
package events;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class EventTracker {
    public static final EventTracker instance = new EventTracker();

    private final Set<Object> tracked = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public void track(Object source) {
        tracked.add(source);
    }

    public boolean isTracked(Object source) {
        return tracked.contains(source);
    }
}
