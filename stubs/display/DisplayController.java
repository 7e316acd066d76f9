// Stand-in for a Firebase internal (not served; disguised name) that the merged callbacks/TaggedCallback names; not used by the app's jobs.
package display;

import java.util.HashMap;
import java.util.HashSet;

public class DisplayController {
    /** Ids bound per group id. */
    public static final HashMap<Integer, HashSet<Integer>> idsByGroup = new HashMap<>();

    /** What a dispatch hands to the listener. */
    public static class Payload {
    }
}
