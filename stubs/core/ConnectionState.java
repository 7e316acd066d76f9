// Stand-in for Firestore's online state (not served; disguised name) that
// app/callbacks/ActionRunnable reads; not used by the app's jobs.
package core;

public enum ConnectionState {
    UNKNOWN,
    ONLINE,
    OFFLINE
}
