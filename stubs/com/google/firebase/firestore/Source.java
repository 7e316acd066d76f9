// Stand-in for Cloud Firestore's Source (not served): where a read is served from.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT, SERVER, CACHE
}
