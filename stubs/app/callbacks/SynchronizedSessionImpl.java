// Stand-in for CameraX's synchronized capture session (internal; not on the class path) that the
// merged callbacks in app/callbacks drive; not used by the app's jobs.
package app.callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.ArrayList;
import java.util.List;

public class SynchronizedSessionImpl implements SynchronizedSession {
    public final Object lock = new Object();
    public final SessionRepository repository;
    public final SynchronizedSession.StateCallback stateCallback;
    /** The surfaces the session was opened with. */
    public List surfaces = new ArrayList();
    /** Completed when the session is open; set once. */
    public CallbackToFutureAdapter.Completer openCompleter;
    public boolean closed;

    public SynchronizedSessionImpl(SessionRepository repository, SynchronizedSession.StateCallback stateCallback) {
        this.repository = repository;
        this.stateCallback = stateCallback;
    }

    /** Lets go of the surfaces held. */
    public void releaseSurfaces() {
        synchronized (lock) {
            surfaces = new ArrayList();
        }
    }

    public void onClosedInternal(SynchronizedSession session) {
        synchronized (lock) {
            closed = true;
        }
        releaseSurfaces();
    }
}
