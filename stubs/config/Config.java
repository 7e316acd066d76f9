// Stand-in for CameraX's option config (internal; not on the class path): named options, each kept
// with the priority it was set at.
package config;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class Config {
    /** Earlier constants win over later ones when the same option is set twice. */
    public enum OptionPriority {
        ALWAYS_OVERRIDE,
        REQUIRED,
        OPTIONAL
    }

    /** Marks a callback that looks at options. */
    public interface OptionMatcher {
        /** Sees one matched option; returns false to stop the search. Ignores it by default. */
        default boolean onOptionMatched(String key, Object value) {
            return true;
        }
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

    /** Hands each option whose name starts with the prefix to the matcher, in name order. */
    public void findOptions(String prefix, OptionMatcher matcher) {
        for (String key : new TreeSet<>(values.keySet())) {
            if (key.startsWith(prefix) && !matcher.onOptionMatched(key, values.get(key))) {
                return;
            }
        }
    }
}
