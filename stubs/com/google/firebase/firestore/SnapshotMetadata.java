// Stand-in for Cloud Firestore's SnapshotMetadata (not served): writes are applied at once, so
// nothing is ever pending and nothing comes from a cache.
package com.google.firebase.firestore;

public class SnapshotMetadata {
    static final SnapshotMetadata SYNCED = new SnapshotMetadata();

    public boolean hasPendingWrites() {
        return false;
    }

    public boolean isFromCache() {
        return false;
    }
}
