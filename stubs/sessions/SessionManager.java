// Stand-in for a Firebase sessions id listener holder (not served; disguised name) that
// app/callbacks/TaskRunnable2 calls; not used by the app's jobs.
package sessions;

public final class SessionManager {
    private SessionManager() {
    }

    /** Told the installation id. */
    public interface IdListener {
        void onId(String id);
    }
}
