// Stand-in for a Firestore query result (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 builds; not used by the app's jobs.
package query;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import core.ViewSnapshotData;

public final class QueryResult {
    public final Query query;
    public final ViewSnapshotData snapshot;
    public final FirebaseFirestore firestore;

    public QueryResult(Query query, ViewSnapshotData snapshot, FirebaseFirestore firestore) {
        this.query = query;
        this.snapshot = snapshot;
        this.firestore = firestore;
    }
}
