// Stand-in for Firebase Storage's StorageMetadata (not served): custom key/value pairs of an object.
package com.google.firebase.storage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps only custom key/value pairs, a path and a size; Firebase's metadata also carries content
 * type, hashes and timestamps.
 */
public class StorageMetadata {
    final Map<String, String> custom;
    private final String path;
    private final long size;

    StorageMetadata(Map<String, String> custom, String path, long size) {
        this.custom = custom;
        this.path = path;
        this.size = size;
    }

    public String getCustomMetadata(String key) {
        return custom.get(key);
    }

    public Set<String> getCustomMetadataKeys() {
        return Collections.unmodifiableSet(custom.keySet());
    }

    public String getPath() {
        return path;
    }

    public long getSizeBytes() {
        return size;
    }

    public static class Builder {
        private final Map<String, String> custom = new HashMap<>();

        public Builder setCustomMetadata(String key, String value) {
            custom.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(new HashMap<>(custom), null, 0);
        }
    }
}
