// Stand-in for Cloud Firestore's QuerySnapshot (not served): the documents a query found, in order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final Query query;
    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(Query query, List<QueryDocumentSnapshot> documents) {
        this.query = query;
        this.documents = documents;
    }

    Object contents() {
        List<Object> contents = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            contents.add(document.getReference().getPath());
            contents.add(document.data);
        }
        return contents;
    }

    public Query getQuery() {
        return query;
    }

    public SnapshotMetadata getMetadata() {
        return SnapshotMetadata.SYNCED;
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<DocumentSnapshot>(documents);
    }

    public <T> List<T> toObjects(Class<T> clazz) {
        List<T> result = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            result.add(document.toObject(clazz));
        }
        return result;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public int size() {
        return documents.size();
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return new ArrayList<>(documents).iterator();
    }

    // Short names under which the app's code calls the same members.
    public List<DocumentSnapshot> g() {
        return getDocuments();
    }
}
