// Stand-in for Firestore's local store (not served; disguised name) that the merged callbacks in
// app/callbacks update; not used by the app's jobs. In memory.
package firestorelocal;

import com.google.firebase.firestore.model.DocumentKey;

import sortedcollections.SortedKeySet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LocalCache {
    public static final int CACHE_VERSION = 1;

    /** Told when a document loses a reference. */
    public interface ReferenceDelegate {
        void removeReference(DocumentKey key);
    }

    /** Runs work as one transaction; in memory there is nothing to roll back. */
    public static class Persistence {
        /** Documents that lost a reference, for garbage collection. */
        public final Set<DocumentKey> orphaned = new HashSet<>();
        private final ReferenceDelegate delegate = orphaned::add;

        public void runTransaction(String action, Runnable work) {
            synchronized (this) {
                work.run();
            }
        }

        public ReferenceDelegate referenceDelegate() {
            return delegate;
        }
    }

    /** Which targets refer to which documents. */
    public static class ReferenceSet {
        public final Map<Integer, Set<DocumentKey>> byTarget = new HashMap<>();

        public void addReferences(SortedKeySet<DocumentKey> keys, int targetId) {
            Set<DocumentKey> set = byTarget.computeIfAbsent(targetId, id -> new HashSet<>());
            for (DocumentKey key : keys) {
                set.add(key);
            }
        }

        public void removeReferences(SortedKeySet<DocumentKey> keys, int targetId) {
            Set<DocumentKey> set = byTarget.get(targetId);
            if (set != null) {
                for (DocumentKey key : keys) {
                    set.remove(key);
                }
            }
        }

        public void removeReferencesForId(int targetId) {
            byTarget.remove(targetId);
        }
    }

    public final Persistence persistence = new Persistence();
    public final ReferenceSet references = new ReferenceSet();
    public final Map<Integer, TargetInfo> targets = new HashMap<>();
}
