// Stand-in for a Firestore query listener (not served; disguised name) that
// app/callbacks/MultiTaskRunnable removes; not used by the app's jobs.
package firestorecore;

import com.google.firebase.firestore.core.Query;

public class QueryObserver {
    public final Query query;

    public QueryObserver(Query query) {
        this.query = query;
    }
}
