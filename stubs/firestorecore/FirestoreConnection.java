// Stand-in for Firestore's client (not served; disguised name) whose listeners
// app/callbacks/MultiTaskRunnable removes; not used by the app's jobs.
package firestorecore;

public class FirestoreConnection {
    public ListenerRegistry listenerRegistry;
}
