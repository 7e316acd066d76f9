// Stand-in for Firestore's event manager (not served; disguised name) that
// app/callbacks/MultiTaskRunnable removes listeners from; not used by the app's jobs.
package firestorecore;

import com.google.firebase.firestore.core.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenerRegistry {
    /** The observers of one query. */
    public static class QueryListeners {
        public final List<QueryObserver> observers = new ArrayList<>();
    }

    public final Map<Query, QueryListeners> queries = new HashMap<>();
    public final QuerySync querySync;

    public ListenerRegistry(QuerySync querySync) {
        this.querySync = querySync;
    }
}
