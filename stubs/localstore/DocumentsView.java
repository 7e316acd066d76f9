// Stand-in for Firestore's local documents view (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 reads; not used by the app's jobs. In memory.
package localstore;

import com.google.firebase.firestore.model.DocumentKey;

import collection.DocumentMap;
import model.Doc;
import model.IndexSpec;
import model.MutableDoc;
import model.Version;
import mutation.Overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DocumentsView {
    /** Documents as the server last sent them, by collection group. */
    public static final class RemoteDocuments {
        public final Map<String, List<MutableDoc>> byGroup = new HashMap<>();

        /** Up to count documents of the group past offset, oldest first. */
        public Map<DocumentKey, MutableDoc> getAll(String group, IndexSpec.Offset offset, int count) {
            List<MutableDoc> docs = new ArrayList<>(byGroup.getOrDefault(group, new ArrayList<>()));
            docs.sort((a, b) -> IndexSpec.Offset.fromDocument(a).compareTo(IndexSpec.Offset.fromDocument(b)));
            Map<DocumentKey, MutableDoc> result = new LinkedHashMap<>();
            for (MutableDoc doc : docs) {
                if (result.size() >= count) {
                    break;
                }
                if (IndexSpec.Offset.fromDocument(doc).compareTo(offset) > 0) {
                    result.put(doc.getKey(), doc);
                }
            }
            return result;
        }
    }

    /** Local writes by collection group. */
    public static final class Overlays {
        public final Map<String, List<Overlay>> byGroup = new HashMap<>();

        /** Up to count overlays of the group from batches after sinceBatchId. */
        public Map<DocumentKey, Overlay> getOverlays(String group, int sinceBatchId, int count) {
            Map<DocumentKey, Overlay> result = new LinkedHashMap<>();
            for (Overlay overlay : byGroup.getOrDefault(group, new ArrayList<>())) {
                if (result.size() >= count) {
                    break;
                }
                if (overlay.batchId() > sinceBatchId) {
                    result.put(overlay.key(), overlay);
                }
            }
            return result;
        }

        Overlay find(DocumentKey key) {
            for (List<Overlay> list : byGroup.values()) {
                for (Overlay overlay : list) {
                    if (overlay.key().equals(key)) {
                        return overlay;
                    }
                }
            }
            return null;
        }
    }

    public final RemoteDocuments remoteDocuments = new RemoteDocuments();
    public final Overlays overlays = new Overlays();

    public MutableDoc createDocument(DocumentKey key, Overlay overlay) {
        return new MutableDoc(key, Version.NONE);
    }

    /** Adds the stored overlay of each key that has none in overlays yet. */
    public void populateOverlays(Map<DocumentKey, Overlay> overlays, Set<DocumentKey> keys) {
        for (DocumentKey key : keys) {
            if (!overlays.containsKey(key)) {
                Overlay overlay = this.overlays.find(key);
                if (overlay != null) {
                    overlays.put(key, overlay);
                }
            }
        }
    }

    /** The documents as the app sees them; an overlay only marks a document as locally changed. */
    public DocumentMap<DocumentKey, Doc> computeViews(Map<DocumentKey, MutableDoc> docs, Map<DocumentKey, Overlay> overlays, Set<DocumentKey> recalculate) {
        return new DocumentMap<>(new LinkedHashMap<DocumentKey, Doc>(docs));
    }
}
