// Stand-in for CameraX's option config (internal; not on the class path): named options, each kept
// with the priority it was set at.
package config;

import java.util.HashMap;
import java.util.Map;

public class Config {
    /** Earlier constants win over later ones when the same option is set twice. */
    public enum OptionPriority {
        ALWAYS_OVERRIDE,
        REQUIRED,
        OPTIONAL
    }

    /** Marks a callback that looks at options. */
    public interface OptionMatcher {
    }

    public final Map<String, Object> values = new HashMap<>();
    public final Map<String, OptionPriority> priorities = new HashMap<>();

    public void insertOption(String key, OptionPriority priority, Object value) {
        OptionPriority existing = priorities.get(key);
        if (existing == null || priority.compareTo(existing) <= 0) {
            values.put(key, value);
            priorities.put(key, priority);
        }
    }

    public Object retrieveOption(String key) {
        return values.get(key);
    }
}
