// Stand-in for a Play services event source (disguised name) whose failures
// app/callbacks/CallbackDispatcher hands on; not used by the app's jobs.
package events;

import java.util.HashMap;
import java.util.HashSet;

public class EventSource {
    /** Attribute ids bound per event id. */
    public static final HashMap<Integer, HashSet<Integer>> bindings = new HashMap<>();

    /** A listener of the source (callbacks/TaggedCallback declares it); it has no members the app calls. */
    public interface Listener {
    }

    /** A failure of the source. */
    public static class Failure {
        private final Exception error;

        public Failure(Exception error) {
            this.error = error;
        }

        public Exception getError() {
            return error;
        }
    }
}
