// Stand-in for Cloud Firestore's internal ResourcePath (not served): a slash-separated path, as the
// app builds document references from it.
package com.google.firebase.firestore.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ResourcePath {
    private final List<String> segments;

    private ResourcePath(List<String> segments) {
        this.segments = segments;
    }

    public static ResourcePath fromString(String path) {
        if (path.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
        }
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return new ResourcePath(segments);
    }

    public ResourcePath append(ResourcePath path) {
        List<String> joined = new ArrayList<>(segments);
        joined.addAll(path.segments);
        return new ResourcePath(joined);
    }

    public int length() {
        return segments.size();
    }

    public String canonicalString() {
        return String.join("/", segments);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourcePath && segments.equals(((ResourcePath) o).segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    @Override
    public String toString() {
        return canonicalString();
    }

    // Short names under which the app's code calls the same members.
    public int q() {
        return length();
    }

    public String e() {
        return canonicalString();
    }

    // Short names under which the app's code calls the same members.
    public int segmentCount() {
        return length();
    }

    public String asString() {
        return canonicalString();
    }

    public static ResourcePath y(String path) {
        return fromString(path);
    }
}
