// Stand-in for Firestore's local view changes (not served; disguised name) that
// app/callbacks/DispatchRunnable applies; not used by the app's jobs.
package firestorelocal;

import com.google.firebase.firestore.model.DocumentKey;

import sortedcollections.SortedKeySet;

public final class ViewChanges {
    public final int targetId;
    public final boolean fromCache;
    public final SortedKeySet<DocumentKey> added;
    public final SortedKeySet<DocumentKey> removed;

    public ViewChanges(int targetId, boolean fromCache, SortedKeySet<DocumentKey> added, SortedKeySet<DocumentKey> removed) {
        this.targetId = targetId;
        this.fromCache = fromCache;
        this.added = added;
        this.removed = removed;
    }
}
