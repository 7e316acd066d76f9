// Stand-in for Cloud Firestore's ListenerRegistration (not served): removes a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
