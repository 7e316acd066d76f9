// Stand-in for CameraX's internal camera interface (internal; not on the class path) whose states
// app/callbacks/MultiTaskRunnable reads; not used by the app's jobs.
package cameraimpl;

public interface CameraSource {
    enum State {
        PENDING_OPEN,
        OPENING,
        OPEN,
        CONFIGURED,
        CLOSING,
        CLOSED,
        RELEASING,
        RELEASED
    }
}
