// Stand-in for Cloud Firestore's SetOptions (not served): overwrite or merge on set().
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE_ALL = new SetOptions(true);

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return MERGE_ALL;
    }
}
