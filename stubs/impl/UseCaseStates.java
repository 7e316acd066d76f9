// Stand-in for CameraX's use case attachment tracker (internal; not on the class path) that the
// merged camera callbacks in app/callbacks update; not used by the app's jobs. Attached use cases
// by name, each active or not.
package impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class UseCaseStates {
    public final Map<String, Boolean> states = new LinkedHashMap<>();

    public boolean isAttached(String name) {
        return states.containsKey(name);
    }

    public void setAttached(String name) {
        states.put(name, states.getOrDefault(name, false));
    }

    public void setInactive(String name) {
        if (states.containsKey(name)) {
            states.put(name, false);
        }
    }

    public Collection<String> attachedConfigs() {
        return new ArrayList<>(states.keySet());
    }
}
