// Stand-in for Firestore's remote store (not served; disguised name) that the merged callbacks in
// app/callbacks call; not used by the app's jobs. There is no server, so there are no streams.
package remote;

import core.ConnectionState;

import java.util.HashSet;
import java.util.Set;

public class RemoteSync {
    /** The connection state the app sees. */
    public static class StateTracker {
        public ConnectionState state = ConnectionState.UNKNOWN;
    }

    public final StateTracker stateTracker = new StateTracker();
    public boolean networkEnabled;
    /** Targets listened to. */
    public final Set<Integer> listenTargets = new HashSet<>();
    /** How many times the streams were restarted. */
    public int restarts;

    public void stopListening(int targetId) {
        listenTargets.remove(targetId);
    }

    public void restartStreams() {
        restarts++;
    }
}
