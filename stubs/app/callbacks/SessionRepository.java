// Stand-in for CameraX's capture session repository (internal; not on the class path) that
// app/callbacks/MultiTaskRunnable updates; not used by the app's jobs.
package app.callbacks;

import java.util.LinkedHashSet;
import java.util.Set;

public class SessionRepository {
    public final Object lock = new Object();
    /** Sessions being opened. */
    public final Set<SynchronizedSession> pendingSessions = new LinkedHashSet<>();
    /** Sessions open now. */
    public final Set<SynchronizedSession> openSessions = new LinkedHashSet<>();
}
