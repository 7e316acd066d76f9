// Stand-in for a Play services task tracker (disguised name) that app/callbacks/RunServiceCallback
// tells about tasks; not used by the app's jobs. Keeps the tasks it was told about.
package worker;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class TaskTracker {
    public static final TaskTracker INSTANCE = new TaskTracker();

    private final Set<Object> tracked = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public void track(Object task) {
        tracked.add(task);
    }

    public boolean isTracked(Object task) {
        return tracked.contains(task);
    }
}
