// Stand-in for Cloud Firestore's internal core Query (not served): only the collection path that
// the app reads back from it.
package com.google.firebase.firestore.core;

import com.google.firebase.firestore.model.ResourcePath;

public final class Query {
    private final ResourcePath path;

    private Query(ResourcePath path) {
        this.path = path;
    }

    public static Query atPath(ResourcePath path) {
        return new Query(path);
    }

    public ResourcePath getPath() {
        return path;
    }
}
