// Stand-in for a Firestore query view entry (not served; disguised name) that
// app/callbacks/MultiTaskRunnable reads; not used by the app's jobs.
package firestorecore;

public class QueryViewEntry {
    public final int targetId;

    public QueryViewEntry(int targetId) {
        this.targetId = targetId;
    }
}
