// Stand-in for Firestore's sync engine (not served; disguised name) that
// app/callbacks/MultiTaskRunnable stops queries on; not used by the app's jobs. In memory.
package firestorecore;

import com.google.firebase.firestore.core.Query;

import firestorelocal.LocalCache;
import remote.RemoteSync;
import rpc.CallStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuerySync {
    public final Map<Query, QueryViewEntry> queryViews = new HashMap<>();
    public final Map<Integer, List<Query>> queriesByTarget = new HashMap<>();
    public final LocalCache localCache;
    public final RemoteSync remoteStore;
    /** Set once the engine may call back to the app. */
    public Object callback;

    public QuerySync(LocalCache localCache, RemoteSync remoteStore) {
        this.localCache = localCache;
        this.remoteStore = remoteStore;
    }

    public void assertCallback(String method) {
        if (callback == null) {
            throw new AssertionError("Trying to call " + method + " before setting callback");
        }
    }

    /** Forgets the target and its queries. */
    public void removeAndCleanup(int targetId, CallStatus status) {
        List<Query> queries = queriesByTarget.remove(targetId);
        if (queries != null) {
            for (Query query : queries) {
                queryViews.remove(query);
            }
        }
    }
}
