// Stand-in for CameraX's mutable options bundle (not on the class path; disguised name): option
// values, each kept with the priority it was set at.
package cameracore;

import java.util.HashMap;
import java.util.Map;

public class MutableOptionsBundle {
    public final Map<Object, Object> values = new HashMap<>();
    public final Map<Object, Option.Priority> priorities = new HashMap<>();

    public void insertOption(Option.Key key, Option.Priority priority, Object value) {
        Option.Priority existing = priorities.get(key);
        if (existing == null || priority.compareTo(existing) <= 0) {
            values.put(key, value);
            priorities.put(key, priority);
        }
    }

    public void addAll(MutableOptionsBundle other) {
        if (other != null) {
            values.putAll(other.values);
            priorities.putAll(other.priorities);
        }
    }
}
