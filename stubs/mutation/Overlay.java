// Stand-in for a Firestore overlay (a local write not yet acknowledged; not served; disguised
// name) that app/callbacks/CallbackDispatcher2 reads; not used by the app's jobs.
package mutation;

import com.google.firebase.firestore.model.DocumentKey;

public final class Overlay {
    private final DocumentKey key;
    private final int batchId;

    public Overlay(DocumentKey key, int batchId) {
        this.key = key;
        this.batchId = batchId;
    }

    public DocumentKey key() {
        return key;
    }

    public int batchId() {
        return batchId;
    }
}
