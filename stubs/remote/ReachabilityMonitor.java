// Stand-in for Firestore's network connectivity monitor (not served; disguised name) whose status
// app/callbacks/ActionRunnable reads; not used by the app's jobs.
package remote;

public interface ReachabilityMonitor {
    enum Status {
        REACHABLE,
        UNREACHABLE
    }
}
