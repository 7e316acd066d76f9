// Stand-in for the Algolia Kotlin client (not on the class path): the APIKey value type.
package com.algolia.search.model;

public final class APIKey {

    private final String raw;

    public APIKey(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            throw new IllegalArgumentException("APIKey must not have an empty string value.");
        }
        this.raw = raw;
    }

    public String getRaw() {
        return raw;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof APIKey && ((APIKey) o).raw.equals(raw);
    }

    @Override
    public int hashCode() {
        return raw.hashCode();
    }

    @Override
    public String toString() {
        return raw;
    }
}
