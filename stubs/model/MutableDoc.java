// Stand-in for a Firestore mutable document (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 reads; not used by the app's jobs.
package model;

import com.google.firebase.firestore.model.DocumentKey;

public final class MutableDoc implements Doc {
    private final DocumentKey key;
    private final Version readTime;

    public MutableDoc(DocumentKey key, Version readTime) {
        this.key = key;
        this.readTime = readTime;
    }

    @Override
    public DocumentKey getKey() {
        return key;
    }

    @Override
    public Version getReadTime() {
        return readTime;
    }
}
