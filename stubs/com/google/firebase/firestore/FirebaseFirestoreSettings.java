// Stand-in for Cloud Firestore's FirebaseFirestoreSettings (not served): the in-memory store
// has nothing to configure.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    public boolean isPersistenceEnabled() {
        return false;
    }
}
