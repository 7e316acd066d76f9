// Stand-in for Cloud Firestore's DocumentReference (not served): reads and writes one document of
// the in-memory database.
package com.google.firebase.firestore;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.model.DocumentKey;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final String path;
    private final FirebaseFirestore firestore;

    DocumentReference(String path, FirebaseFirestore firestore) {
        this.path = path;
        this.firestore = firestore;
    }

    public DocumentReference(DocumentKey key, FirebaseFirestore firestore) {
        this(Paths.parse(key.getPath().canonicalString(), false), firestore);
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference getParent() {
        return new CollectionReference(path.substring(0, path.lastIndexOf('/')), firestore);
    }

    public FirebaseFirestore getFirestore() {
        return firestore;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(Paths.parse(path + "/" + Paths.parse(collectionPath, true), true), firestore);
    }

    public Task<DocumentSnapshot> get() {
        return get(Source.DEFAULT);
    }

    public Task<DocumentSnapshot> get(Source source) {
        // The source is ignored and the in-memory data is always read, so Source.CACHE or
        // Source.SERVER never fails here as it can in Firestore.
        return Tasks.forResult(snapshot());
    }

    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(this, firestore.read(path));
    }

    public Task<Void> set(Object data) {
        return write(WriteBatch.setMutation(this, data, null));
    }

    public Task<Void> set(Object data, SetOptions options) {
        return write(WriteBatch.setMutation(this, data, options));
    }

    public Task<Void> update(Map<String, Object> data) {
        return write(WriteBatch.updateMutation(this, data));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return write(WriteBatch.updateMutation(this, WriteBatch.pairs(field, value, moreFieldsAndValues)));
    }

    public Task<Void> delete() {
        return write(WriteBatch.deleteMutation(this));
    }

    private Task<Void> write(FirebaseFirestore.Mutation mutation) {
        try {
            firestore.commit(Collections.singletonList(mutation));
            // The task is already complete on return, whereas Firestore completes it only once the
            // server accepts the write.
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return Listeners.watch(firestore, null, this::snapshot, listener);
    }

    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<DocumentSnapshot> listener) {
        return Listeners.watch(firestore, activity, this::snapshot, listener);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && path.equals(((DocumentReference) o).path)
                && firestore == ((DocumentReference) o).firestore;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    // Short names under which the app's code calls the same members.
    public CollectionReference b(String collectionPath) {
        return collection(collectionPath);
    }

    public Task<DocumentSnapshot> c() {
        return get();
    }

    public String e() {
        return getPath();
    }

    public Task<Void> g(Object data, SetOptions options) {
        return set(data, options);
    }

    // Short names under which the app's code calls the same members.
    public Task<Void> h(Map<String, Object> data) {
        return update(data);
    }

    public Task<Void> h(String field, Object value, Object... moreFieldsAndValues) {
        return update(field, value, moreFieldsAndValues);
    }
}
