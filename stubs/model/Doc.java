// Stand-in for a Firestore document (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 reads; not used by the app's jobs.
package model;

import com.google.firebase.firestore.model.DocumentKey;

public interface Doc {
    DocumentKey getKey();

    Version getReadTime();
}
