// Stand-in for Cloud Firestore's CollectionReference (not served): a collection of the in-memory
// database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(String path, FirebaseFirestore firestore) {
        super(path, firestore);
    }

    public String getId() {
        return collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return collectionPath;
    }

    public DocumentReference getParent() {
        int slash = collectionPath.lastIndexOf('/');
        return slash < 0 ? null : new DocumentReference(collectionPath.substring(0, slash), firestore);
    }

    public DocumentReference document() {
        // Firestore's automatic ids are 20 letters and digits.
        return document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null) {
            throw new NullPointerException("Provided document path must not be null.");
        }
        return new DocumentReference(Paths.parse(collectionPath + "/" + documentPath, false), firestore);
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        ref.set(data);
        return Tasks.forResult(ref);
    }

    // Short names under which the app's code calls the same members.
    public DocumentReference o(String documentPath) {
        return document(documentPath);
    }
}
