// Stand-in for a Firestore index offset value (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 builds; not used by the app's jobs.
package model;

import com.google.firebase.firestore.model.DocumentKey;

public final class IndexOffsetValue extends IndexSpec.Offset {
    private final Version readTime;
    private final DocumentKey documentKey;
    private final int largestBatchId;

    public IndexOffsetValue(Version readTime, DocumentKey documentKey, int largestBatchId) {
        this.readTime = readTime;
        this.documentKey = documentKey;
        this.largestBatchId = largestBatchId;
    }

    @Override
    public Version readTime() {
        return readTime;
    }

    @Override
    public DocumentKey documentKey() {
        return documentKey;
    }

    @Override
    public int largestBatchId() {
        return largestBatchId;
    }

    @Override
    public String toString() {
        return "Offset(" + readTime + ", " + documentKey + ", " + largestBatchId + ")";
    }
}
