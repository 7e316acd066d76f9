// Stand-in for Firestore's index backfiller (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 runs; not used by the app's jobs. In memory.
package localstore;

import com.google.firebase.firestore.model.DocumentKey;

import collection.DocumentMap;
import model.Doc;
import model.IndexSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class Backfiller {
    public static final int MAX_DOCUMENTS = 50;

    /** Collection groups to index, least recently updated first, and their offsets. */
    public static final class IndexManager {
        public final LinkedList<String> groups = new LinkedList<>();
        public final Map<String, IndexSpec.Offset> offsets = new HashMap<>();
        public final List<Doc> indexed = new ArrayList<>();

        public String nextCollectionGroup() {
            return groups.isEmpty() ? null : groups.getFirst();
        }

        public IndexSpec.Offset minOffset(String group) {
            return offsets.getOrDefault(group, IndexSpec.Offset.NONE);
        }

        public void updateIndexEntries(DocumentMap<DocumentKey, Doc> documents) {
            for (Map.Entry<DocumentKey, Doc> entry : documents) {
                indexed.add(entry.getValue());
            }
        }

        public void updateCollectionGroup(String group, IndexSpec.Offset offset) {
            offsets.put(group, offset);
            groups.remove(group);
            groups.addLast(group);
        }
    }

    public final IndexManager indexManager = new IndexManager();
    public final DocumentsView documentsView = new DocumentsView();
}
