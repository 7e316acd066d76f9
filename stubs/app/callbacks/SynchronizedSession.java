// Stand-in for CameraX's synchronized capture session interface (internal; not on the class path)
// that the merged callbacks in app/callbacks pass around; not used by the app's jobs.
package app.callbacks;

public interface SynchronizedSession {
    /** Told about the session's life. */
    interface StateCallback {
        default void onSessionReady(SynchronizedSession session) {
        }

        default void onSessionClosed(SynchronizedSession session) {
        }
    }
}
