// Part of the Cloud Firestore stand-in (not served): checks slash-separated paths.
package com.google.firebase.firestore;

final class Paths {
    private Paths() {
    }

    static String parse(String path, boolean collection) {
        if (path == null) {
            throw new NullPointerException("Provided " + (collection ? "collection" : "document") + " path must not be null.");
        }
        String trimmed = path;
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        if (trimmed.isEmpty() || trimmed.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
        }
        int segments = trimmed.split("/").length;
        if (collection && segments % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but " + trimmed + " has " + segments);
        }
        if (!collection && segments % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but " + trimmed + " has " + segments);
        }
        return trimmed;
    }
}
