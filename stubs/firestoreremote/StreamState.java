// Stand-in for Firestore's stream state (not served; disguised name) that
// app/callbacks/TaskRunnable sets; not used by the app's jobs.
package firestoreremote;

public enum StreamState {
    Initial,
    Starting,
    Open,
    Healthy,
    Error,
    Backoff
}
